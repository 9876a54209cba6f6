// Stand-in for the remote details of one DBaaS service, fetched through the REST "view instance" call.
package oracle.eclipse.tools.cloud.db;

import oracle.eclipse.tools.cloud.CloudConnection;
import oracle.eclipse.tools.weblogic.fetch.RemoteData;

public class DBaasProperties extends RemoteData<DatabaseProperties> {

	private final DBaasServiceDesc service;

	DBaasProperties(DBaasServiceDesc service) {
		this.service = service;
	}

	public DBaasServiceDesc dbaasService() {
		return service;
	}

	@Override
	protected DatabaseProperties load() throws Exception {
		final CloudConnection c = service.connection();
		return DBaasRestServices.viewDBaasInstance(c.profile(), service.getName(), c.getDBaasRestUrl());
	}
}
