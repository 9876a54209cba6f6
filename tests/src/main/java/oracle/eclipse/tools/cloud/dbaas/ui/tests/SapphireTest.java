package oracle.eclipse.tools.cloud.dbaas.ui.tests;

import static oracle.eclipse.tools.cloud.dbaas.ui.tests.TestSupport.item;
import static oracle.eclipse.tools.cloud.dbaas.ui.tests.TestSupport.press;
import static oracle.eclipse.tools.cloud.dbaas.ui.tests.TestSupport.set;
import static oracle.eclipse.tools.cloud.dbaas.ui.tests.TestSupport.shell;
import static oracle.eclipse.tools.cloud.dbaas.ui.tests.TestSupport.ui;
import static oracle.eclipse.tools.cloud.dbaas.ui.tests.TestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import oracle.eclipse.tools.cloud.db.DBaasServiceDesc;
import oracle.eclipse.tools.cloud.db.IDBaasInstanceConfig;
import oracle.eclipse.tools.cloud.dbaas.ui.DBCredentialWizard;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;

class SapphireTest {

	@Test
	void credentialWizardFinishSavesTheConfigAndItsSchemaFilter() throws Exception {
		TreeItem node = item(TestSupport.CONNECTION, TestSupport.SERVICE);
		DBaasServiceDesc service = ui(() -> (DBaasServiceDesc) node.getData());
		Display.getDefault().asyncExec(() -> new WizardDialog(Display.getDefault().getActiveShell(), new DBCredentialWizard(service)).open());
		Shell wizard = shell("Database Credentials"); //$NON-NLS-1$
		set(wizard, "User name:", "demo"); //$NON-NLS-1$ //$NON-NLS-2$
		set(wizard, "Password:", "demo"); //$NON-NLS-1$ //$NON-NLS-2$
		press(wizard, "Finish"); //$NON-NLS-1$
		waitFor("wizard closed", () -> ui(() -> wizard.isDisposed())); //$NON-NLS-1$
		IDBaasInstanceConfig config = service.getDbaasConfig();
		assertEquals("demo", config.getUserName().content()); //$NON-NLS-1$
		assertEquals("LIKE 'DEMO'", config.getSchemaFilter().content()); //$NON-NLS-1$
		String saved = Files.readString(Path.of(System.getProperty("oracle.eclipse.tools.cloud.profiles"), "cloud.xml")); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(saved.contains("<UserName>demo</UserName>"), saved); //$NON-NLS-1$
		assertTrue(saved.contains("<SchemaFilter>LIKE 'DEMO'</SchemaFilter>"), saved); //$NON-NLS-1$
	}
}
