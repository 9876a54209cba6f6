package oracle.eclipse.tools.cloud.dbaas.ui.tests;

import static oracle.eclipse.tools.cloud.dbaas.ui.tests.TestSupport.CONNECTION;
import static oracle.eclipse.tools.cloud.dbaas.ui.tests.TestSupport.SERVICE;
import static oracle.eclipse.tools.cloud.dbaas.ui.tests.TestSupport.item;
import static oracle.eclipse.tools.cloud.dbaas.ui.tests.TestSupport.select;
import static oracle.eclipse.tools.cloud.dbaas.ui.tests.TestSupport.shell;
import static oracle.eclipse.tools.cloud.dbaas.ui.tests.TestSupport.ui;
import static oracle.eclipse.tools.cloud.dbaas.ui.tests.TestSupport.view;
import static oracle.eclipse.tools.cloud.dbaas.ui.tests.TestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Stream;

import oracle.eclipse.tools.cloud.db.DBaasDTPUtils;
import oracle.eclipse.tools.cloud.db.DBaasServiceDesc;
import oracle.eclipse.tools.cloud.db.IDBaasInstanceConfig;

import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.expressions.EvaluationResult;
import org.eclipse.core.expressions.TestExpression;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DatabaseTest {

	private static final String SCHEMA = "DEMO"; //$NON-NLS-1$
	private static final String FETCHING = "Fetching..."; //$NON-NLS-1$

	private DBaasServiceDesc service;

	/** Answers the credential wizard of the first expansion of the service with the seeded user. */
	@BeforeEach
	void connect() {
		service = (DBaasServiceDesc) ui(() -> item(CONNECTION, SERVICE).getData());
		if (service.getUser() == null) {
			Display.getDefault().asyncExec(() -> view().getCommonViewer().expandToLevel(service, 1));
			Shell wizard = shell("Database Credentials"); //$NON-NLS-1$
			ui(() -> {
				List<Text> fields = find(wizard, Text.class);
				fields.get(0).setText(SCHEMA);
				fields.get(1).setText("demo"); //$NON-NLS-1$
				find(wizard, Button.class).stream().filter(b -> b.getText().equals("&Finish")).findFirst().get() //$NON-NLS-1$
						.notifyListeners(SWT.Selection, new Event());
				return null;
			});
		}
	}

	@Test
	void browseShowsSchemaFoldersObjectsAndTableParts() {
		assertEquals(List.of("Packages", "Synonyms", "Public Synonyms", "Materialized Views", "Database Links", "Directories", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
				"Recycle Bin", "Tables", "Views", "Procedures", "Functions", "Sequences", "Types", "Other Users"), children()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
		String[][] objects = { { "Packages", "DEPT_API", "EMP_API" }, { "Synonyms", "DEPARTMENTS", "EMPLOYEES" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
				{ "Public Synonyms", "DEPT", "EMP" }, { "Materialized Views", "DEPT_SUMMARY", "JOB_SUMMARY" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
				{ "Database Links", "HR_LINK", "SALES_LINK" }, { "Directories", "DATA_DIR", "LOG_DIR" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
				{ "Tables", "DEPT", "EMP" }, { "Views", "DEPT_SAL", "EMP_DEPT" }, { "Procedures", "MOVE_EMP", "RAISE_SAL" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$
				{ "Functions", "DEPT_TOTAL", "EMP_NAME" }, { "Sequences", "DEPT_SEQ", "EMP_SEQ" }, { "Types", "ADDRESS_T", "PHONE_T" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$
				{ "Other Users", "HR", "SYS" } }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		for (String[] folder : objects) {
			assertTrue(children(folder[0]).containsAll(List.of(folder[1], folder[2])), folder[0]);
			assertTrue(ui(() -> item(path(folder[0], folder[1])).getImage() != null), folder[1]);
		}
		assertTrue(children("Recycle Bin").stream().filter(n -> n.startsWith("BIN$")).count() >= 2); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(List.of("Columns", "Triggers", "Indexes", "Constraints"), children("Tables", "EMP")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		assertEquals(List.of("EMPNO", "ENAME", "JOB", "SAL", "DEPTNO", "CHANGED"), children("Tables", "EMP", "Columns")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$
		assertEquals(List.of("EMP_CHANGED", "EMP_REMOVED"), children("Tables", "EMP", "Triggers")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		assertTrue(children("Tables", "EMP", "Indexes").containsAll(List.of("EMP_ENAME_IX", "EMP_JOB_IX"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		assertTrue(children("Tables", "EMP", "Constraints").containsAll(List.of("EMP_PK", "EMP_DEPT_FK"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		assertEquals(List.of("Columns", "Triggers"), children("Views", "EMP_DEPT")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		assertEquals(List.of("Package Body", "HIRE", "HEADCOUNT"), children("Packages", "EMP_API")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		assertEquals(List.of("LOG_CHANGE", "HIRE", "HEADCOUNT"), children("Packages", "EMP_API", "Package Body")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		assertEquals(List.of("RENAME_DEPT", "LOCATION_OF"), children("Packages", "DEPT_API")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	@Test
	void filterListsOnlyTheUsersSchemaOtherUsersShowTheirOwn() {
		assertEquals(List.of(SCHEMA), labels(item(CONNECTION, SERVICE)));
		List<String> hr = children("Other Users", "HR"); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(13, hr.size());
		assertFalse(hr.contains("Other Users")); //$NON-NLS-1$
		assertEquals(List.of("JOBS", "REGIONS"), children("Other Users", "HR", "Tables")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	}

	@Test
	void wrongPasswordShowsFetchFailedNode() {
		IDBaasInstanceConfig cfg = service.getDbaasConfig();
		String password = cfg.getPassword().content();
		try {
			reconnect("wrong"); //$NON-NLS-1$
			assertEquals(List.of("Fetch failed"), labels(item(CONNECTION, SERVICE))); //$NON-NLS-1$
		} finally {
			reconnect(password);
		}
		assertEquals(List.of(SCHEMA), labels(item(CONNECTION, SERVICE)));
	}

	@Test
	void schemaOfTheUserIsEditableSystemSchemaIsNot() {
		select(path());
		assertTrue(menu().contains("Edit Schema")); //$NON-NLS-1$
		select(path("Tables")); //$NON-NLS-1$
		assertTrue(menu().contains("Edit Schema")); //$NON-NLS-1$
		select(path("Other Users", "SYS")); //$NON-NLS-1$ //$NON-NLS-2$
		assertFalse(menu().contains("Edit Schema")); //$NON-NLS-1$
		// the database itself is editable through the schema its connection is filtered to
		TestExpression editable = new TestExpression("oracle.eclipse.tools.cloud.dbaas.ui", "isSchemaEditable", null, null, true); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(EvaluationResult.TRUE, ui(() -> editable.evaluate(new EvaluationContext(null, service.getOracleDatabase().content()))));
	}

	/** Stores the password, drops the service's connection and expands the service again. */
	private void reconnect(String password) {
		ui(() -> {
			service.getDbaasConfig().setPassword(password);
			DBaasDTPUtils.deactivateDBaaS(service, true);
			service.setActivated(true);
			view().getCommonViewer().collapseToLevel(service, 1);
			view().getCommonViewer().refresh(service);
			return null;
		});
	}

	private static String[] path(String... rest) {
		return Stream.concat(Stream.of(CONNECTION, SERVICE, SCHEMA), Arrays.stream(rest)).toArray(String[]::new);
	}

	/** The labels under a node of the schema, once fetched. */
	private static List<String> children(String... rest) {
		return labels(item(path(rest)));
	}

	/** The labels under the expanded item, once no fetch is pending there. */
	private static List<String> labels(TreeItem item) {
		AtomicReference<List<String>> labels = new AtomicReference<>();
		waitFor("children of " + ui(item::getText), () -> ui(() -> { //$NON-NLS-1$
			view().getCommonViewer().expandToLevel(item.getData(), 1);
			List<String> shown = new ArrayList<>();
			for (TreeItem child : item.getItems()) {
				shown.add(child.getText());
			}
			labels.set(shown);
			return !shown.isEmpty() && !shown.contains(FETCHING) && !shown.contains(""); //$NON-NLS-1$
		}));
		return labels.get();
	}

	private static List<String> menu() {
		return ui(() -> {
			Menu menu = view().getCommonViewer().getTree().getMenu();
			menu.notifyListeners(SWT.Show, new Event());
			List<String> shown = new ArrayList<>();
			for (MenuItem i : menu.getItems()) {
				shown.add(i.getText().replace("&", "")); //$NON-NLS-1$ //$NON-NLS-2$
			}
			menu.notifyListeners(SWT.Hide, new Event());
			return shown;
		});
	}

	private static <T extends Control> List<T> find(Composite parent, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Control c : parent.getChildren()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if (c instanceof Composite composite) {
				found.addAll(find(composite, type));
			}
		}
		return found;
	}
}
