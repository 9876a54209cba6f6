// Stand-in for the cloud tools' service list of a connection: its DBaaS services, fetched through the REST API.
// A service keeps its descriptor (and so its state) across fetches.
package oracle.eclipse.tools.cloud;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import oracle.eclipse.tools.cloud.common.CloudService;
import oracle.eclipse.tools.cloud.db.DBaasRestServices;
import oracle.eclipse.tools.cloud.db.DBaasServiceDesc;
import oracle.eclipse.tools.weblogic.fetch.RemoteData;

public class CloudServices extends RemoteData<List<CloudService>> {

	private final CloudConnection connection;
	private final Map<String, DBaasServiceDesc> known = new ConcurrentHashMap<>();

	CloudServices(CloudConnection connection) {
		this.connection = connection;
		setContainer(connection);
	}

	@Override
	protected List<CloudService> load() throws Exception {
		final List<CloudService> list = new ArrayList<>();
		final List<String> names = DBaasRestServices.listDBaasInstances(connection.profile(), connection.getDBaasRestUrl());
		known.keySet().retainAll(names);
		for (String name : names) {
			list.add(known.computeIfAbsent(name, n -> new DBaasServiceDesc(connection, n)));
		}
		return list;
	}
}
