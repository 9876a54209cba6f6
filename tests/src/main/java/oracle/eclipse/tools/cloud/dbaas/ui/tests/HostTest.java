package oracle.eclipse.tools.cloud.dbaas.ui.tests;

import static oracle.eclipse.tools.cloud.dbaas.ui.tests.TestSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import oracle.eclipse.tools.cloud.CloudConnection;
import oracle.eclipse.tools.cloud.db.DBaasServiceDesc;
import oracle.eclipse.tools.cloud.dbaas.ui.CloudDbaasUiPlugin;

import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;

class HostTest {

	@Test
	void pluginStartsWithItsOverlayImages() {
		assertNotNull(ui(() -> CloudDbaasUiPlugin.getDefault()));
		assertEquals(Bundle.ACTIVE, CloudDbaasUiPlugin.bundle().getState());
		for (String key : new String[] { CloudDbaasUiPlugin.ADD_OVERLAY_IMAGE, CloudDbaasUiPlugin.DELETE_OVERLAY_IMAGE,
				CloudDbaasUiPlugin.STOP_OVERLAY_IMAGE, CloudDbaasUiPlugin.WARNING_OVERLAY_IMAGE }) {
			assertNotNull(ui(() -> CloudDbaasUiPlugin.getDefault().getImageRegistry().getDescriptor(key)), key);
		}
	}

	@Test
	void viewShowsTheConnectionAndItsService() {
		TreeItem connection = item(TestSupport.CONNECTION);
		assertEquals(CloudConnection.class, ui(() -> connection.getData().getClass()));
		TreeItem service = item(TestSupport.CONNECTION, TestSupport.SERVICE);
		assertEquals(TestSupport.SERVICE, ui(() -> ((DBaasServiceDesc) service.getData()).getName()));
		assertEquals(TestSupport.SERVICE, ui(() -> service.getText()));
	}
}
