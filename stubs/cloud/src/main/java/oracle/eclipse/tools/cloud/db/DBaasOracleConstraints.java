// Stand-in for the remote data of a table's constraints; made by DBaasOracleDatabase, one per table.
package oracle.eclipse.tools.cloud.db;

import oracle.eclipse.tools.database.connectivity.catalog.OracleTable;

import org.eclipse.datatools.modelbase.sql.constraints.Constraint;

public class DBaasOracleConstraints extends CatalogList<Constraint> {
	DBaasOracleConstraints(OracleTable table) {
		super(table, null);
	}
}
