/*
 * Checks that the view's connection item holds a CloudConnection, and that its service child holds
 * a DBaasServiceDesc whose name, like the item's label, is the test service name.
 */
package oracle.eclipse.tools.cloud.dbaas.ui.tests;

import static oracle.eclipse.tools.cloud.dbaas.ui.tests.TestSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import oracle.eclipse.tools.cloud.CloudConnection;
import oracle.eclipse.tools.cloud.db.DBaasServiceDesc;

import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;

class HostTest {

	@Test
	void viewShowsTheConnectionAndItsService() {
		TreeItem connection = item(TestSupport.CONNECTION);
		// Compares the exact class, so a subclass of CloudConnection as item data would fail.
		assertEquals(CloudConnection.class, ui(() -> connection.getData().getClass()));
		TreeItem service = item(TestSupport.CONNECTION, TestSupport.SERVICE);
		assertEquals(TestSupport.SERVICE, ui(() -> ((DBaasServiceDesc) service.getData()).getName()));
		assertEquals(TestSupport.SERVICE, ui(() -> service.getText()));
	}
}
