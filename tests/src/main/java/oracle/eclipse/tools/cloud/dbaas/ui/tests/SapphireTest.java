package oracle.eclipse.tools.cloud.dbaas.ui.tests;

import static oracle.eclipse.tools.cloud.dbaas.ui.tests.TestSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

import oracle.eclipse.tools.cloud.db.DBaasServiceDesc;
import oracle.eclipse.tools.cloud.db.IDBaasInstanceConfig;
import oracle.eclipse.tools.cloud.dbaas.ui.DBCredentialWizard;

import org.eclipse.datatools.connectivity.IConnectionProfile;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The tests run in this order and share the service's config and profile. The first stores LIKE
 * 'DEMO', which the later ones start from and put back.
 */
@TestMethodOrder(OrderAnnotation.class)
class SapphireTest {

	@Test
	@Order(1)
	void credentialWizardFinishSavesTheConfigAndItsSchemaFilter() throws Exception {
		TreeItem node = item(TestSupport.CONNECTION, TestSupport.SERVICE);
		DBaasServiceDesc service = ui(() -> (DBaasServiceDesc) node.getData());
		// open blocks until the wizard closes, so it runs later on the UI thread while this thread
		// fills the fields.
		Display.getDefault().asyncExec(() -> new WizardDialog(Display.getDefault().getActiveShell(), new DBCredentialWizard(service)).open());
		Shell wizard = shell("Database Credentials"); //$NON-NLS-1$
		set(wizard, "Password:", "demo"); //$NON-NLS-1$ //$NON-NLS-2$
		set(wizard, "User name:", ""); //$NON-NLS-1$ //$NON-NLS-2$
		// An empty user name must show this error and keep Finish disabled.
		assertEquals("User name must be specified.", ui(() -> ((WizardDialog) wizard.getData()).getErrorMessage())); //$NON-NLS-1$
		assertFalse(ui(() -> find(wizard, Button.class, "Finish").isEnabled())); //$NON-NLS-1$
		set(wizard, "User name:", "demo"); //$NON-NLS-1$ //$NON-NLS-2$
		press(wizard, "Finish"); //$NON-NLS-1$
		waitFor("wizard closed", () -> ui(() -> wizard.isDisposed())); //$NON-NLS-1$
		IDBaasInstanceConfig config = service.getDbaasConfig();
		assertEquals("demo", config.getUserName().content()); //$NON-NLS-1$
		// Finishing with user demo also stores a filter on that user's schema.
		assertEquals("LIKE 'DEMO'", config.getSchemaFilter().content()); //$NON-NLS-1$
		String saved = Files.readString(PROFILES.resolve("cloud.xml")); //$NON-NLS-1$
		assertTrue(saved.contains("<UserName>demo</UserName>"), saved); //$NON-NLS-1$
		assertTrue(saved.contains("<SchemaFilter>LIKE 'DEMO'</SchemaFilter>"), saved); //$NON-NLS-1$
	}

	/** Each predicate form the filter page reads from the service's config comes back from OK in the profile's filter settings. */
	@Test
	@Order(2)
	void filterPageRoundTripsEachPredicateForm() {
		// The DEMO schema must show in the tree before the filter page is used.
		item(TestSupport.CONNECTION, TestSupport.SERVICE, "DEMO"); //$NON-NLS-1$
		TreeItem node = item(TestSupport.CONNECTION, TestSupport.SERVICE);
		DBaasServiceDesc service = ui(() -> (DBaasServiceDesc) node.getData());
		IDBaasInstanceConfig config = service.getDbaasConfig();
		IConnectionProfile profile = service.getOracleDatabase().getConnectionProfile();
		// Each pair is the predicate set in the config and the predicate expected in the profile
		// after Apply and Close. All come back as given except LIKE 'DEMO', which becomes LIKE
		// '%DEMO%', and the empty predicate, which leaves no property (null).
		String[][] forms = { { "LIKE 'DE%'", "LIKE 'DE%'" }, { "NOT LIKE 'DE%'", "NOT LIKE 'DE%'" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				{ "LIKE '%MO'", "LIKE '%MO'" }, { "NOT LIKE '%MO'", "NOT LIKE '%MO'" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				{ "LIKE '%EM%'", "LIKE '%EM%'" }, { "NOT LIKE '%EM%'", "NOT LIKE '%EM%'" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				{ "LIKE 'DEMO'", "LIKE '%DEMO%'" }, { "IN('DEMO', 'HR')", "IN('DEMO', 'HR')" }, { "", null } }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		// Kept so that the finally block can restore it for the later tests.
		String stored = config.getSchemaFilter().content();
		try {
			for (String[] form : forms) {
				config.setSchemaFilter(form[0]);
				close(page(service, "filterPage"), "Apply and Close"); //$NON-NLS-1$ //$NON-NLS-2$
				// form[0] is the failure message, so a failing form names itself.
				assertEquals(form[1], profile.getProperties(FILTER_SETTINGS).getProperty(PREDICATE), form[0]);
			}
		} finally {
			filter(service, stored);
		}
	}

	/**
	 * An edit of the tunnel alone is kept. A wrong password on the credentials page leaves the workbench usable and shows
	 * the failure; the right one shows the schemas at once, the filter in force kept. Another user's schema is shown at once.
	 */
	@Test
	@Order(3)
	void credentialsPageReconnectsWithTheNewCredentials() throws Exception {
		DBaasServiceDesc service = connect();
		item(schema());
		// Set directly, so this test can check that a reconnect with the same user keeps it.
		filter(service, "IN('DEMO', 'HR')"); //$NON-NLS-1$
		String user = service.getUser();
		Shell tunnel = page(service, "credentialsPage"); //$NON-NLS-1$
		set(tunnel, "SSH user:", "opc"); //$NON-NLS-1$ //$NON-NLS-2$
		close(tunnel, "Apply and Close"); //$NON-NLS-1$
		assertEquals("opc", service.getDbaasConfig().getSshUser().content()); //$NON-NLS-1$
		assertTrue(Files.readString(PROFILES.resolve("cloud.xml")).contains("<SshUser>opc</SshUser>")); //$NON-NLS-1$ //$NON-NLS-2$
		try {
			// With a wrong password the service shows Fetch failed instead of schemas.
			credentials(service, user, "wrong"); //$NON-NLS-1$
			shows("Fetch failed"); //$NON-NLS-1$
			credentials(service, user, "demo"); //$NON-NLS-1$
			shows("DEMO", "HR"); //$NON-NLS-1$ //$NON-NLS-2$
			assertEquals("IN('DEMO', 'HR')", service.getDbaasConfig().getSchemaFilter().content()); //$NON-NLS-1$
			// Changing the user replaces the filter with LIKE on the new user's name, and the new
			// password is saved.
			credentials(service, "HR", "hr"); //$NON-NLS-1$ //$NON-NLS-2$
			shows("HR"); //$NON-NLS-1$
			assertEquals("LIKE 'HR'", service.getDbaasConfig().getSchemaFilter().content()); //$NON-NLS-1$
			assertTrue(Files.readString(PROFILES.resolve("cloud.xml")).contains("<Password>hr</Password>")); //$NON-NLS-1$ //$NON-NLS-2$
		} finally {
			// Runs even after a failure. Switching back to DEMO sets the filter to LIKE 'DEMO'
			// again, which the last check relies on.
			credentials(service, "DEMO", "demo"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		shows("DEMO"); //$NON-NLS-1$
	}

	/** OK on the filter page applies the filter to the tree at once, and the page opened again shows it. */
	@Test
	@Order(4)
	void filterPageAppliesAtOnceAndShowsTheFilterInForce() {
		DBaasServiceDesc service = connect();
		item(schema());
		Shell page = page(service, "filterPage"); //$NON-NLS-1$
		// Starts With the expression s; the reopened page shows it as S.
		choose(page, "Filter:", "Expression"); //$NON-NLS-1$ //$NON-NLS-2$
		choose(page, "Schema name:", "Starts With"); //$NON-NLS-1$ //$NON-NLS-2$
		set(page, "Expression:", "s"); //$NON-NLS-1$ //$NON-NLS-2$
		close(page, "Apply and Close"); //$NON-NLS-1$
		try {
			shows("SYS", "SYSTEM"); //$NON-NLS-1$ //$NON-NLS-2$
			Shell again = page(service, "filterPage"); //$NON-NLS-1$
			// In order, the first combos and texts after the Filter: label are the filter kind,
			// the operator and the expression.
			assertEquals(List.of("Expression", "Starts With", "S"), ui(() -> all(find(again, Label.class, "Filter:").getParent(), Control.class).stream() //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					.filter(c -> c instanceof Combo || c instanceof Text).limit(3).map(c -> c instanceof Combo b ? b.getText() : ((Text) c).getText()).toList()));
			close(again, "Cancel"); //$NON-NLS-1$
		} finally {
			// Puts back the filter the later tests expect.
			filter(service, "LIKE 'DEMO'"); //$NON-NLS-1$
		}
		shows("DEMO"); //$NON-NLS-1$
	}

	/** Waits for the service's children to be these. */
	private static void shows(String... schemas) {
		// Compared as an ordered list, so the wait goes on while extra or reordered schemas show.
		waitFor(String.join(",", schemas), () -> labels(item(CONNECTION, SERVICE)).equals(List.of(schemas))); //$NON-NLS-1$
	}

	/** Stores the predicate in the service's config and its profile, as the filter page does. */
	private static void filter(DBaasServiceDesc service, String predicate) {
		service.getDbaasConfig().setSchemaFilter(predicate);
		IConnectionProfile profile = service.getOracleDatabase().getConnectionProfile();
		Properties settings = profile.getProperties(FILTER_SETTINGS);
		settings.setProperty(PREDICATE, predicate);
		// The changed settings are written back to the profile with setProperties.
		profile.setProperties(FILTER_SETTINGS, settings);
	}

	/** Opens a property page of the service in the properties dialog and returns the dialog's shell. */
	private static Shell page(DBaasServiceDesc service, String page) {
		// COMMAND + page is the id of the page to open. open blocks until the dialog closes, so it
		// is called later on the UI thread.
		PreferenceDialog dialog = ui(() -> PreferencesUtil.createPropertyDialogOn(Display.getDefault().getActiveShell(), service,
				TestSupport.COMMAND + page, null, null));
		Display.getDefault().asyncExec(dialog::open);
		// Waits until the shell is visible, not only created, before its controls are used.
		waitFor(page, () -> ui(() -> dialog.getShell() != null && dialog.getShell().isVisible()));
		return ui(dialog::getShell);
	}

	private static void close(Shell dialog, String button) {
		press(dialog, button);
		waitFor("dialog closed", () -> ui(dialog::isDisposed)); //$NON-NLS-1$
	}

	/** Gives user and password on the credentials page and presses OK. */
	private static void credentials(DBaasServiceDesc service, String user, String password) {
		Shell page = page(service, "credentialsPage"); //$NON-NLS-1$
		set(page, "User name:", user); //$NON-NLS-1$
		set(page, "Password:", password); //$NON-NLS-1$
		close(page, "Apply and Close"); //$NON-NLS-1$
	}

	/** Picks the item in the combo that follows the label. */
	private static void choose(Shell shell, String label, String item) {
		ui(() -> {
			List<Control> controls = all(shell, Control.class);
			// The combo is taken to be the control after the label in the list all returns.
			Combo combo = (Combo) controls.get(controls.indexOf(find(shell, Label.class, label)) + 1);
			combo.select(combo.indexOf(item));
			// A programmatic select sends no event, so Selection is sent for the page to react.
			combo.notifyListeners(SWT.Selection, new Event());
			return null;
		});
	}

	/**
	 * From the system property of that name; if it is unset, Path.of fails and so does the class's
	 * loading.
	 */
	private static final Path PROFILES = Path.of(System.getProperty("oracle.eclipse.tools.cloud.profiles")); //$NON-NLS-1$
	private static final String FILTER_SETTINGS = "org.eclipse.datatools.connectivity.sqm.filterSettings"; //$NON-NLS-1$
	private static final String PREDICATE = "DatatoolsSchemaFilterPredicate"; //$NON-NLS-1$
}
