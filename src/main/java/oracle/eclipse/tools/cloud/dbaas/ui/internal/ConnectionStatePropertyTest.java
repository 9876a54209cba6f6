/*
 * Answers the expression property "isConnected" for a DBaasServiceDesc receiver by returning its
 * connected flag, ignoring args and expectedValue; any other receiver or property yields false.
 */
package oracle.eclipse.tools.cloud.dbaas.ui.internal;

import oracle.eclipse.tools.cloud.db.DBaasServiceDesc;

import org.eclipse.core.expressions.PropertyTester;

public class ConnectionStatePropertyTest extends PropertyTester {

	@Override
	public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
		if (receiver instanceof DBaasServiceDesc && property.equals("isConnected")) {
			DBaasServiceDesc dbService = (DBaasServiceDesc) receiver;
			return dbService.isConnected();
		}
		return false;
	}

}
