package oracle.eclipse.tools.cloud.dbaas.ui.tests;

import static oracle.eclipse.tools.cloud.dbaas.ui.tests.TestSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

import oracle.eclipse.tools.cloud.CloudConnection;
import oracle.eclipse.tools.cloud.db.DBaasDTPUtils;
import oracle.eclipse.tools.cloud.db.DBaasRestServices;
import oracle.eclipse.tools.cloud.db.DBaasServiceDesc;
import oracle.eclipse.tools.cloud.db.NewDBaasInstance;

import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.expressions.EvaluationResult;
import org.eclipse.core.expressions.TestExpression;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.Platform;
import org.eclipse.datatools.connectivity.sqm.core.rte.ICatalogObject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Browse tests on the shared service's schema, connected before each test.
 */
class DatabaseTest {

	private static final String SCHEMA = "DEMO"; //$NON-NLS-1$
	private static final String BIN = "Recycle Bin"; //$NON-NLS-1$

	private DBaasServiceDesc service;

	/** Connects the service as a user does; waits for the schema. */
	@BeforeEach
	void connect() {
		service = TestSupport.connect();
		labels(item(CONNECTION, SERVICE));
	}

	@Test
	void browseShowsSchemaFoldersObjectsAndTableParts() {
		// each folder of the schema with two of its seeded objects; the view sorts, so sets are compared
		String[] folders = ("Packages=DEPT_API,EMP_API;Synonyms=DEPARTMENTS,EMPLOYEES;Public Synonyms=DEPT,EMP;" //$NON-NLS-1$
				+ "Materialized Views=DEPT_SUMMARY,JOB_SUMMARY;Database Links=HR_LINK,SALES_LINK;Directories=DATA_DIR,LOG_DIR;" //$NON-NLS-1$
				+ "Tables=DEPT,EMP;Views=DEPT_SAL,EMP_DEPT;Procedures=MOVE_EMP,RAISE_SAL;Functions=DEPT_TOTAL,EMP_NAME;" //$NON-NLS-1$
				+ "Sequences=DEPT_SEQ,EMP_SEQ;Types=ADDRESS_T,PHONE_T;Other Users=HR,SYS").split(";"); //$NON-NLS-1$ //$NON-NLS-2$
		// The recycle bin is a folder of the schema too, though not in the list above.
		Set<String> shown = new HashSet<>(Set.of(BIN));
		for (String f : folders) {
			// Splits on "=" or ",": "Tables=DEPT,EMP" gives Tables, DEPT, EMP.
			String[] folder = f.split("=|,"); //$NON-NLS-1$
			shown.add(folder[0]);
			assertTrue(children(folder[0]).containsAll(List.of(folder[1], folder[2])), f);
			TreeItem object = item(schema(folder[0], folder[1]));
			assertTrue(ui(() -> object.getImage() != null), f);
		}
		// Exactly these folders, no more.
		assertEquals(shown, Set.copyOf(children()));
		// The view labels bin entries by their BIN$ names.
		assertTrue(children(BIN).stream().filter(n -> n.startsWith("BIN$")).count() >= 2); //$NON-NLS-1$
		assertEquals(names("Columns,Constraints,Indexes,Triggers"), Set.copyOf(children("Tables", "EMP"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertEquals(names("CHANGED,DEPTNO,EMPNO,ENAME,JOB,SAL"), Set.copyOf(children("Tables", "EMP", "Columns"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		assertEquals(names("EMP_CHANGED,EMP_REMOVED"), Set.copyOf(children("Tables", "EMP", "Triggers"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		assertTrue(children("Tables", "EMP", "Indexes").containsAll(names("EMP_ENAME_IX,EMP_JOB_IX"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		assertTrue(children("Tables", "EMP", "Constraints").containsAll(names("EMP_PK,EMP_DEPT_FK"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		assertEquals(names("Package Body,HIRE,HEADCOUNT"), Set.copyOf(children("Packages", "EMP_API"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertEquals(names("LOG_CHANGE,HIRE,HEADCOUNT"), Set.copyOf(children("Packages", "EMP_API", "Package Body"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		assertEquals(names("RENAME_DEPT,LOCATION_OF"), Set.copyOf(children("Packages", "DEPT_API"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	@Test
	void filterListsOnlyTheUsersSchemaOtherUsersShowTheirOwn() {
		// The filter leaves only the user's schema under the service.
		assertEquals(List.of(SCHEMA), labels(item(CONNECTION, SERVICE)));
		List<String> hr = children("Other Users", "HR"); //$NON-NLS-1$ //$NON-NLS-2$
		// The schema's 14 folders (the 13 listed above and the recycle bin) without Other Users:
		// 13.
		assertEquals(13, hr.size());
		assertFalse(hr.contains("Other Users")); //$NON-NLS-1$
		assertEquals(Set.of("JOBS", "REGIONS"), Set.copyOf(children("Other Users", "HR", "Tables"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	}

	@Test
	void wrongPasswordShowsFetchFailedNode() {
		// Kept so finally can restore the connection for later tests.
		String password = service.getPassword();
		try {
			reconnect("wrong"); //$NON-NLS-1$
			assertEquals(List.of("Fetch failed"), labels(item(CONNECTION, SERVICE))); //$NON-NLS-1$
		} finally {
			reconnect(password);
		}
		assertEquals(List.of(SCHEMA), labels(item(CONNECTION, SERVICE)));
	}

	@Test
	void failedFolderFetchRunsAgainOnlyOnRefresh() throws SQLException {
		List<String> failures = new CopyOnWriteArrayList<>();
		ILogListener listener = (status, plugin) -> {
			if (status.getMessage().endsWith("DBaasOracleSequences")) { //$NON-NLS-1$
				failures.add(status.getMessage());
			}
		};
		// Fetched once before the listener, so only the refreshes' failures are counted.
		labels(item(schema("Sequences"))); //$NON-NLS-1$
		Platform.addLogListener(listener);
		try {
			// the workbench's session ends from outside, as when the database is restarted
			((ICatalogObject) select(schema())).getConnection().close();
			refresh(schema("Sequences")); //$NON-NLS-1$
			waitFor("failed fetch", () -> failures.size() == 1); //$NON-NLS-1$
			// A second's wait shows the failed fetch is not run again on its own.
			sleep(1000);
			assertEquals(1, failures.size());
			refresh(schema("Sequences")); //$NON-NLS-1$
			waitFor("second fetch", () -> failures.size() == 2); //$NON-NLS-1$
		} finally {
			Platform.removeLogListener(listener);
			// Reconnects with the stored password, so later tests get a live session.
			reconnect(service.getPassword());
		}
		assertTrue(children("Sequences").contains("DEPT_SEQ")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** With two services browsed, a table's columns come from the service the table is under: Refresh shows a new column. */
	@Test
	void tablePartsComeFromTheirOwnService() throws Exception {
		String name = "dbtsecond"; //$NON-NLS-1$
		CloudConnection connection = service.connection();
		NewDBaasInstance instance = NewDBaasInstance.TYPE.instantiate();
		instance.setServiceName(name);
		// Deleted in finally, then the connection refreshed so the view drops it.
		DBaasRestServices.createDBaasInstance(connection.profile(), instance, connection.getDBaasRestUrl());
		try {
			select(CONNECTION);
			popup("Refresh"); //$NON-NLS-1$
			TreeItem node = item(CONNECTION, name);
			DBaasServiceDesc second = ui(() -> (DBaasServiceDesc) node.getData());
			// Expanding opens the credentials dialog, so it runs asynchronously for this thread to
			// answer it.
			Display.getDefault().asyncExec(() -> view().getCommonViewer().expandToLevel(second, 1));
			answer(shell("Database Credentials"), "Finish", SCHEMA, "demo"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			assertEquals(List.of(SCHEMA), labels(node));
			// the first service's node is shown again after the second's
			ui(() -> {
				view().getCommonViewer().refresh(service);
				return null;
			});
			String[] columns = { CONNECTION, name, SCHEMA, "Tables", "DEPT", "Columns" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			assertEquals(names("DEPTNO,DNAME,LOC"), Set.copyOf(labels(item(columns)))); //$NON-NLS-1$
			((ICatalogObject) select(CONNECTION, name, SCHEMA)).getConnection().createStatement().execute("ALTER TABLE DEPT ADD (NOTE VARCHAR2(10))"); //$NON-NLS-1$
			refresh(columns);
			waitFor("new column", () -> labels(item(columns)).contains("NOTE")); //$NON-NLS-1$ //$NON-NLS-2$
		} finally {
			DBaasRestServices.deleteDBaasInstance(connection.profile(), name, connection.getDBaasRestUrl());
			select(CONNECTION);
			popup("Refresh"); //$NON-NLS-1$
		}
	}

	@Test
	void schemaOfTheUserIsEditableSystemSchemaIsNot() {
		select(schema());
		assertTrue(editSchemaOffered());
		select(schema("Tables")); //$NON-NLS-1$
		assertTrue(editSchemaOffered());
		// SYS is not the user's schema.
		select(schema("Other Users", "SYS")); //$NON-NLS-1$ //$NON-NLS-2$
		assertFalse(editSchemaOffered());
		// the database itself is editable through the schema its connection is filtered to
		TestExpression editable = new TestExpression("oracle.eclipse.tools.cloud.dbaas.ui", "isSchemaEditable", null, null, true); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(EvaluationResult.TRUE, ui(() -> editable.evaluate(new EvaluationContext(null, service.getOracleDatabase().content()))));
	}

	/** Stores the password, drops the service's connection and expands the service again. */
	private void reconnect(String password) {
		ui(() -> {
			service.getDbaasConfig().setPassword(password);
			// Dropping the connection makes the next expansion connect again with the stored
			// password; collapse and refresh make the view fetch anew.
			DBaasDTPUtils.deactivateDBaaS(service);
			view().getCommonViewer().collapseToLevel(service, 1);
			view().getCommonViewer().refresh(service);
			return null;
		});
	}

	private static Set<String> names(String commaSeparated) {
		return Set.of(commaSeparated.split(",")); //$NON-NLS-1$
	}

	/** The labels under a node of the schema, once fetched (the view sorts them). */
	private static List<String> children(String... rest) {
		return labels(item(schema(rest)));
	}

	/** Whether the view's popup menu on the selection offers Edit Schema (shown when the command is enabled). */
	private static boolean editSchemaOffered() {
		return ui(() -> {
			Menu menu = view().getCommonViewer().getTree().getMenu();
			// Show makes the menu fill its items as on a right click; Hide after clears them
			// again.
			menu.notifyListeners(SWT.Show, new Event());
			// "&" marks a mnemonic in the item text, so it is removed before comparing.
			boolean offered = Stream.of(menu.getItems()).anyMatch(i -> i.getText().replace("&", "").equals("Edit Schema")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			menu.notifyListeners(SWT.Hide, new Event());
			return offered;
		});
	}
}
