package oracle.eclipse.tools.cloud.dbaas.ui.tests;

import static oracle.eclipse.tools.cloud.dbaas.ui.tests.TestSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import oracle.eclipse.tools.cloud.db.DBaasServiceDesc;
import oracle.eclipse.tools.cloud.db.IDBaasInstanceConfig;
import oracle.eclipse.tools.cloud.dbaas.ui.DBCredentialWizard;

import org.eclipse.datatools.connectivity.IConnectionProfile;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

@TestMethodOrder(OrderAnnotation.class)
class SapphireTest {

	@Test
	@Order(1)
	void credentialWizardFinishSavesTheConfigAndItsSchemaFilter() throws Exception {
		TreeItem node = item(TestSupport.CONNECTION, TestSupport.SERVICE);
		DBaasServiceDesc service = ui(() -> (DBaasServiceDesc) node.getData());
		Display.getDefault().asyncExec(() -> new WizardDialog(Display.getDefault().getActiveShell(), new DBCredentialWizard(service)).open());
		Shell wizard = shell("Database Credentials"); //$NON-NLS-1$
		set(wizard, "Password:", "demo"); //$NON-NLS-1$ //$NON-NLS-2$
		set(wizard, "User name:", ""); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("User name must be specified.", ui(() -> ((WizardDialog) wizard.getData()).getErrorMessage())); //$NON-NLS-1$
		assertFalse(ui(() -> find(wizard, Button.class, "Finish").isEnabled())); //$NON-NLS-1$
		set(wizard, "User name:", "demo"); //$NON-NLS-1$ //$NON-NLS-2$
		press(wizard, "Finish"); //$NON-NLS-1$
		waitFor("wizard closed", () -> ui(() -> wizard.isDisposed())); //$NON-NLS-1$
		IDBaasInstanceConfig config = service.getDbaasConfig();
		assertEquals("demo", config.getUserName().content()); //$NON-NLS-1$
		assertEquals("LIKE 'DEMO'", config.getSchemaFilter().content()); //$NON-NLS-1$
		String saved = Files.readString(Path.of(System.getProperty("oracle.eclipse.tools.cloud.profiles"), "cloud.xml")); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(saved.contains("<UserName>demo</UserName>"), saved); //$NON-NLS-1$
		assertTrue(saved.contains("<SchemaFilter>LIKE 'DEMO'</SchemaFilter>"), saved); //$NON-NLS-1$
	}

	/** Each predicate form the filter page reads from the service's config comes back from OK in the profile's filter settings. */
	@Test
	@Order(2)
	void filterPageRoundTripsEachPredicateForm() {
		item(TestSupport.CONNECTION, TestSupport.SERVICE, "DEMO"); //$NON-NLS-1$
		TreeItem node = item(TestSupport.CONNECTION, TestSupport.SERVICE);
		DBaasServiceDesc service = ui(() -> (DBaasServiceDesc) node.getData());
		IDBaasInstanceConfig config = service.getDbaasConfig();
		IConnectionProfile profile = service.getOracleDatabase().getConnectionProfile();
		String[][] forms = { { "LIKE 'DE%'", "LIKE 'DE%'" }, { "NOT LIKE 'DE%'", "NOT LIKE 'DE%'" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				{ "LIKE '%MO'", "LIKE '%MO'" }, { "NOT LIKE '%MO'", "NOT LIKE '%MO'" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				{ "LIKE '%EM%'", "LIKE '%EM%'" }, { "NOT LIKE '%EM%'", "NOT LIKE '%EM%'" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				{ "LIKE 'DEMO'", "LIKE '%DEMO%'" }, { "IN('DEMO', 'HR')", "IN('DEMO', 'HR')" }, { "", null } }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		String stored = config.getSchemaFilter().content();
		try {
			for (String[] form : forms) {
				config.setSchemaFilter(form[0]);
				PreferenceDialog dialog = ui(() -> PreferencesUtil.createPropertyDialogOn(Display.getDefault().getActiveShell(), service,
						TestSupport.COMMAND + "filterPage", null, null)); //$NON-NLS-1$
				Display.getDefault().asyncExec(dialog::open);
				waitFor("filter page", () -> ui(() -> dialog.getShell() != null && dialog.getShell().isVisible())); //$NON-NLS-1$
				press(dialog.getShell(), "Apply and Close"); //$NON-NLS-1$
				waitFor("dialog closed", () -> ui(() -> dialog.getShell() == null)); //$NON-NLS-1$
				assertEquals(form[1], profile.getProperties(FILTER_SETTINGS).getProperty(PREDICATE), form[0]);
			}
		} finally {
			config.setSchemaFilter(stored);
			Properties settings = profile.getProperties(FILTER_SETTINGS);
			settings.setProperty(PREDICATE, stored);
			profile.setProperties(FILTER_SETTINGS, settings);
		}
	}

	/** A new user name on the credentials page is stored with its schema filter, and the service's profile connects again as that user. */
	@Test
	@Order(3)
	void credentialsPageChangesTheUserAndReconnects() {
		DBaasServiceDesc service = connect();
		item(schema());
		IConnectionProfile profile = service.getOracleDatabase().getConnectionProfile();
		String user = "DEMO".equals(service.getUser()) ? "demo" : "DEMO"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		PreferenceDialog dialog = ui(() -> PreferencesUtil.createPropertyDialogOn(Display.getDefault().getActiveShell(), service,
				TestSupport.COMMAND + "credentialsPage", null, null)); //$NON-NLS-1$
		Display.getDefault().asyncExec(dialog::open);
		waitFor("credentials page", () -> ui(() -> dialog.getShell() != null && dialog.getShell().isVisible())); //$NON-NLS-1$
		set(dialog.getShell(), "User name:", user); //$NON-NLS-1$
		press(dialog.getShell(), "Apply and Close"); //$NON-NLS-1$
		waitFor("reconnected", () -> ui(() -> dialog.getShell() == null) && profile.getConnectionState() == IConnectionProfile.CONNECTED_STATE); //$NON-NLS-1$
		assertEquals(user, service.getDbaasConfig().getUserName().content());
		assertEquals("LIKE 'DEMO'", service.getDbaasConfig().getSchemaFilter().content()); //$NON-NLS-1$
		assertEquals(user, profile.getBaseProperties().getProperty("org.eclipse.datatools.connectivity.db.username")); //$NON-NLS-1$
	}

	private static final String FILTER_SETTINGS = "org.eclipse.datatools.connectivity.sqm.filterSettings"; //$NON-NLS-1$
	private static final String PREDICATE = "DatatoolsSchemaFilterPredicate"; //$NON-NLS-1$
}
