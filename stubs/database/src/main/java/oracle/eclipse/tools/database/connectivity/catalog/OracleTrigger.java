// Stand-in for the Oracle catalog's trigger: a DTP trigger (its subject table is an OracleTable); compilable.
package oracle.eclipse.tools.database.connectivity.catalog;

import oracle.eclipse.tools.database.connectivity.actions.OracleObject;

import org.eclipse.datatools.modelbase.sql.tables.impl.TriggerImpl;

public class OracleTrigger extends TriggerImpl implements OracleObject {
	public OracleTrigger() {
	}
}
