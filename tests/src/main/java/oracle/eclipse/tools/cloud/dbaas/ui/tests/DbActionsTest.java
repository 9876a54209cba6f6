/*
 * Runs the schema actions of the view's popup menu on the connected DEMO schema: New Table, Drop,
 * Flashback, Purge, Compile, Edit Schema and Open. It then checks the tree, the dialogs and the
 * editors that result. Each test that creates a table removes it again through drop and purge,
 * since a drop moves the table into the recycle bin. children expands a folder and polls until its
 * items have loaded, showing bin entries under their table names, and drop, purge, selectInBin and
 * the assertions all rely on it.
 */
package oracle.eclipse.tools.cloud.dbaas.ui.tests;

import static oracle.eclipse.tools.cloud.dbaas.ui.tests.TestSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import oracle.eclipse.tools.database.connectivity.catalog.OracleRecycleBinObject;
import oracle.eclipse.tools.database.ui.schemaedtior.SqlSchemaEditor;

import org.eclipse.datatools.connectivity.sqm.core.rte.ICatalogObject;
import org.eclipse.datatools.modelbase.sql.schema.SQLObject;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DbActionsTest {

	private static final String TABLES = "Tables"; //$NON-NLS-1$
	private static final String BIN = "Recycle Bin"; //$NON-NLS-1$

	@BeforeEach
	void connect() {
		// Every test starts with the service connected.
		TestSupport.connect();
	}

	@Test
	void newTableCreatesTableThatTablesFolderLists() {
		newTable("DBA_NEW"); //$NON-NLS-1$
		// The single column that newTable gives each table.
		assertEquals(List.of("ID"), children(TABLES, "DBA_NEW", "Columns")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		dropAndPurge("DBA_NEW"); //$NON-NLS-1$
	}

	@Test
	void dropAsksThenMovesTableToRecycleBin() {
		newTable("DBA_DROP"); //$NON-NLS-1$
		select(schema(TABLES, "DBA_DROP")); //$NON-NLS-1$
		popup("Drop"); //$NON-NLS-1$
		Shell confirm = shell("Drop"); //$NON-NLS-1$
		// The confirmation dialog shows the statement in its first text field, with quoted schema
		// and table names.
		assertEquals("DROP TABLE \"DEMO\".\"DBA_DROP\"", ui(() -> all(confirm, Text.class).get(0).getText())); //$NON-NLS-1$
		answer(confirm, "OK"); //$NON-NLS-1$
		waitFor("table dropped", () -> !children(TABLES).contains("DBA_DROP")); //$NON-NLS-1$ //$NON-NLS-2$
		// Refreshed so the bin fetches its entries again, including the dropped table.
		refresh(schema(BIN));
		waitFor("table in bin", () -> children(BIN).contains("DBA_DROP")); //$NON-NLS-1$ //$NON-NLS-2$
		purge("DBA_DROP"); //$NON-NLS-1$
	}

	@Test
	void flashbackRestoresTableFromRecycleBin() {
		newTable("DBA_BACK"); //$NON-NLS-1$
		drop("DBA_BACK"); //$NON-NLS-1$
		// Flashback is run on the bin entry, found by its table name.
		selectInBin("DBA_BACK"); //$NON-NLS-1$
		popup("Flashback"); //$NON-NLS-1$
		waitFor("bin emptied", () -> !children(BIN).contains("DBA_BACK")); //$NON-NLS-1$ //$NON-NLS-2$
		// Refreshed so the restored table is fetched again under Tables.
		refresh(schema(TABLES));
		waitFor("table back", () -> children(TABLES).contains("DBA_BACK")); //$NON-NLS-1$ //$NON-NLS-2$
		dropAndPurge("DBA_BACK"); //$NON-NLS-1$
	}

	@Test
	void purgeRemovesTableFromRecycleBin() {
		newTable("DBA_PURGE"); //$NON-NLS-1$
		drop("DBA_PURGE"); //$NON-NLS-1$
		purge("DBA_PURGE"); //$NON-NLS-1$
		assertFalse(children(BIN).contains("DBA_PURGE")); //$NON-NLS-1$
	}

	@Test
	void failingDropShowsDatabaseErrorAndKeepsTree() {
		newTable("DBA_ERR"); //$NON-NLS-1$
		// Selects the table's only column, whose drop the database refuses.
		select(schema(TABLES, "DBA_ERR", "Columns", "ID")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		popup("Drop"); //$NON-NLS-1$
		answer(shell("Drop"), "OK"); //$NON-NLS-1$ //$NON-NLS-2$
		Shell error = shell("Database Error"); //$NON-NLS-1$
		// The error dialog repeats the database's message, which mentions the column.
		assertTrue(ui(() -> all(error, Label.class).stream().anyMatch(l -> l.getText().contains("column")))); //$NON-NLS-1$
		answer(error, "OK"); //$NON-NLS-1$
		// After the failure the column stays in the tree.
		assertTrue(children(TABLES, "DBA_ERR", "Columns").contains("ID")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		dropAndPurge("DBA_ERR"); //$NON-NLS-1$
	}

	@Test
	void compileShowsErrorOfInvalidViewAndSucceedsOnValidOne() throws SQLException {
		Object view = select(schema("Views", "EMP_DEPT")); //$NON-NLS-1$ //$NON-NLS-2$
		// Uses the view's own catalog connection; try-with-resources closes the statement.
		try (Statement st = ((ICatalogObject) view).getConnection().createStatement()) {
			// Renaming JOB invalidates EMP_DEPT, so Compile reports that "E.JOB" is not found.
			st.execute("ALTER TABLE EMP RENAME COLUMN JOB TO JOB_TITLE"); //$NON-NLS-1$
			try {
				popup("Compile"); //$NON-NLS-1$
				Shell error = shell("Database Error"); //$NON-NLS-1$
				assertTrue(ui(() -> all(error, Label.class).stream().anyMatch(l -> l.getText().contains("\"E.JOB\" not found")))); //$NON-NLS-1$
				answer(error, "OK"); //$NON-NLS-1$
			} finally {
				// Restored in finally, because other tests expect a JOB column on EMP.
				st.execute("ALTER TABLE EMP RENAME COLUMN JOB_TITLE TO JOB"); //$NON-NLS-1$
			}
		}
		// Compiles again with the view valid.
		select(schema("Views", "EMP_DEPT")); //$NON-NLS-1$ //$NON-NLS-2$
		popup("Compile"); //$NON-NLS-1$
		// A failed compile would open a dialog, so after a second no Database Error shell may be
		// open.
		sleep(1000);
		assertFalse(ui(() -> Stream.of(Display.getDefault().getShells()).anyMatch(s -> s.getText().equals("Database Error")))); //$NON-NLS-1$
		assertTrue(children("Views").contains("EMP_DEPT")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	void editSchemaOpensEditorWithTableSelected() {
		select(schema(TABLES, "EMP")); //$NON-NLS-1$
		popup("Edit Schema"); //$NON-NLS-1$
		// Polls until the active editor is the schema editor.
		waitFor("schema editor", () -> ui(() -> active() instanceof SqlSchemaEditor)); //$NON-NLS-1$
		IEditorPart editor = ui(() -> active());
		// The editor is titled after the schema and opens with EMP selected and no unsaved
		// changes.
		assertEquals("DEMO", ui(() -> editor.getTitle())); //$NON-NLS-1$
		Object selected = ui(() -> ((IStructuredSelection) editor.getSite().getSelectionProvider().getSelection()).getFirstElement());
		assertEquals("EMP", ((SQLObject) selected).getName()); //$NON-NLS-1$
		assertFalse(ui(() -> editor.isDirty()));
		// Closed without saving, so later tests find no open editor.
		ui(() -> editor.getSite().getPage().closeEditor(editor, false));
	}

	@Test
	void openShowsEachSelectedObjectAndTableColumns() {
		// Each table is selected alone to get its data object, then both are selected together.
		Object dept = select(schema(TABLES, "DEPT")); //$NON-NLS-1$
		Object emp = select(schema(TABLES, "EMP")); //$NON-NLS-1$
		ui(() -> {
			view().getCommonViewer().setSelection(new StructuredSelection(new Object[] { dept, emp }), true);
			return null;
		});
		popup("Open"); //$NON-NLS-1$
		// Holds once the object editors, sorted by title, are exactly DEPT and EMP.
		waitFor("object editors", () -> ui(() -> Stream.of(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.findEditors(null, "oracle.eclipse.tools.database.ui.ObjectEditor", IWorkbenchPage.MATCH_ID)).map(IEditorReference::getTitle).sorted().toList().equals(List.of("DEPT", "EMP")))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// The rows asserted next are EMP's, so the active editor is the one for EMP.
		IEditorPart editor = ui(() -> active());
		// Takes visible tables whose first column header is Column, and joins each row's first two
		// cells, e.g. "EMPNO NUMERIC(4 , 0)".
		assertEquals(List.of("EMPNO NUMERIC(4 , 0)", "ENAME VARCHAR2(10)", "JOB VARCHAR2(9)", "SAL NUMERIC(7 , 2)", "DEPTNO NUMERIC(2 , 0)", "CHANGED TIMESTAMP(26)"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
				ui(() -> all(editor.getSite().getShell(), Table.class).stream().filter(t -> t.isVisible() && t.getColumnCount() > 0 && "Column".equals(t.getColumn(0).getText())) //$NON-NLS-1$
						.flatMap(t -> Stream.of(t.getItems())).map(i -> i.getText(0) + ' ' + i.getText(1)).toList()));
		// Closes all editors without saving.
		ui(() -> editor.getSite().getPage().closeAllEditors(false));
	}

	/** Creates a table with one column ID through New Table on the Tables folder; waits until the folder lists it. */
	private static void newTable(String name) {
		select(schema(TABLES));
		popup("New Table"); //$NON-NLS-1$
		// Fills the table name and the column name ID, then presses Finish.
		answer(shell("New Table"), "Finish", name, "ID"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		waitFor(name, () -> children(TABLES).contains(name));
	}

	private static void drop(String table) {
		select(schema(TABLES, table));
		popup("Drop"); //$NON-NLS-1$
		answer(shell("Drop"), "OK"); //$NON-NLS-1$ //$NON-NLS-2$
		waitFor("dropped " + table, () -> !children(TABLES).contains(table)); //$NON-NLS-1$
		// The bin is refreshed here, so a later purge or selectInBin can find the entry.
		refresh(schema(BIN));
	}

	private static void purge(String table) {
		selectInBin(table);
		popup("Purge"); //$NON-NLS-1$
		// Passes once the bin no longer lists the table.
		waitFor("purged " + table, () -> !children(BIN).contains(table)); //$NON-NLS-1$
	}

	private static void dropAndPurge(String table) {
		drop(table);
		purge(table);
	}

	/** Selects the recycle bin entry of the table: its name is a BIN$ name, its description the table's name. */
	private static void selectInBin(String table) {
		// Waits until the bin lists the table by its description.
		waitFor(table, () -> children(BIN).contains(table));
		TreeItem bin = item(schema(BIN));
		ui(() -> {
			for (TreeItem i : bin.getItems()) {
				// Each matching entry is selected in turn, so the last match stays selected.
				if (i.getData() instanceof OracleRecycleBinObject o && table.equals(o.getDescription())) {
					view().getCommonViewer().setSelection(new StructuredSelection(o), true);
				}
			}
			return null;
		});
	}

	/** The labels under a node of the schema (the original names in the recycle bin), once it has loaded. */
	private static List<String> children(String... rest) {
		TreeItem folder = item(schema(rest));
		List<String> labels = new ArrayList<>();
		// Polls by expanding the folder and reading its items again on each try.
		waitFor("children", () -> ui(() -> { //$NON-NLS-1$
			view().getCommonViewer().expandToLevel(folder.getData(), 1);
			labels.clear();
			for (TreeItem i : folder.getItems()) {
				// Bin entries are shown by description, giving the table name rather than the BIN$
				// name.
				labels.add(i.getData() instanceof OracleRecycleBinObject o ? o.getDescription() : i.getText());
			}
			// Done when the first label is not a Fetching placeholder, or when the folder has no
			// items, which gives an empty list.
			return !labels.isEmpty() && !labels.get(0).startsWith("Fetching") || folder.getItemCount() == 0; //$NON-NLS-1$
		}));
		return labels;
	}

	private static IEditorPart active() {
		// The active editor of the active page of the active window.
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
	}
}
