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
		final DatabaseProperties p = DBaasRestServices.viewDBaasInstance(c.profile(), service.getName(), c.getDBaasRestUrl());
		// running (again), the database is fetched anew on the service's next refresh, not left failed from while it was down
		if ("Running".equals(p.status()) && service.getOracleDatabase().fetchFailed()) { //$NON-NLS-1$
			service.getOracleDatabase().clear();
		}
		return p;
	}
}
