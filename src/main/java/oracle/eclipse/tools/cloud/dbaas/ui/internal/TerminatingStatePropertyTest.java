/*
 * Answers the expression property "notTerminating" for a DBaasServiceDesc receiver with the
 * negation of its terminating flag; any other receiver or property yields false.
 */
package oracle.eclipse.tools.cloud.dbaas.ui.internal;

import oracle.eclipse.tools.cloud.db.DBaasServiceDesc;

import org.eclipse.core.expressions.PropertyTester;

public class TerminatingStatePropertyTest extends PropertyTester {

	@Override
	public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
		if (receiver instanceof DBaasServiceDesc && property.equals("notTerminating")) {
			DBaasServiceDesc dbService = (DBaasServiceDesc) receiver;
			return !dbService.isTerminating();
		}
		return false;
	}

}
