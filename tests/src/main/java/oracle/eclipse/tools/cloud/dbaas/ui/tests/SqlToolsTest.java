package oracle.eclipse.tools.cloud.dbaas.ui.tests;

import static oracle.eclipse.tools.cloud.dbaas.ui.tests.TestSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.eclipse.datatools.connectivity.sqm.core.rte.ICatalogObject;
import org.eclipse.datatools.sqltools.sqlscrapbook.SQLScrapbookEditor;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Runs the SQL tools actions on the service's DEMO schema and reads their output from the results
 * view. A test that changes DEPT puts it back to DEPT_ROWS for the others.
 */
class SqlToolsTest {

	private static final String DEPT = "DEPT"; //$NON-NLS-1$
	/**
	 * DEPT as results shows it: one line per row, with the columns joined by |.
	 */
	private static final List<String> DEPT_ROWS = List.of("10|ACCOUNTING|NEW YORK", "20|RESEARCH|DALLAS", "30|SALES|CHICAGO"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	@BeforeEach
	void connect() {
		TestSupport.connect();
	}

	@Test
	void runCallsProcedureWithTheGivenValuesAndOpensItsEditor() {
		select(schema("Procedures", "RAISE_SAL")); //$NON-NLS-1$ //$NON-NLS-2$
		popup("Run"); //$NON-NLS-1$
		// A first Run is cancelled; the same values are then run with OK.
		answer(shell("Parameters of DEMO.RAISE_SAL"), "Cancel", "7839", "10"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		assertEquals("DEMO.RAISE_SAL - Succeeded", results(() -> { //$NON-NLS-1$
			popup("Run"); //$NON-NLS-1$
			answer(shell("Parameters of DEMO.RAISE_SAL"), "OK", "7839", "10"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}).get(0));
		assertEquals("DEMO.RAISE_SAL", ui(() -> page().getActiveEditor().getTitle())); //$NON-NLS-1$
		ui(() -> page().closeAllEditors(false));
		// The call's effect is read back: the salary value 5500.00 now occurs once.
		assertTrue(sample("Tables", "EMP", "Columns", "SAL").contains("5500.00|1")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	}

	@Test
	void runCallsPackageMember() {
		select(schema("Packages", "EMP_API", "HEADCOUNT")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// The result line is followed by the function's value.
		assertEquals(List.of("DEMO.EMP_API.HEADCOUNT - Succeeded", "2"), results(() -> { //$NON-NLS-1$ //$NON-NLS-2$
			popup("Run"); //$NON-NLS-1$
			answer(shell("Parameters of DEMO.EMP_API.HEADCOUNT"), "OK", "20"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}));
	}

	@Test
	void editRoutineOfPackageMemberShowsSpecificationAndBody() {
		select(schema("Packages", "EMP_API", "HIRE")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertEquals("DEMO.EMP_API.HIRE", editor("Edit").getTitle()); //$NON-NLS-1$ //$NON-NLS-2$
		// The editor's text that starts with CREATE must hold both the specification and the body.
		String src = ui(() -> all(window(), Text.class).stream().map(Text::getText).filter(t -> t.startsWith("CREATE")).findFirst().get()); //$NON-NLS-1$
		assertTrue(src.contains("PACKAGE EMP_API") && src.contains("PACKAGE BODY EMP_API"), src); //$NON-NLS-1$ //$NON-NLS-2$
		ui(() -> page().closeAllEditors(false));
	}

	@Test
	void extractDataWritesTheRows() throws Exception {
		Path file = Files.createTempFile(null, null);
		select(schema("Tables", DEPT)); //$NON-NLS-1$
		popup("Extract Data..."); //$NON-NLS-1$
		assertEquals("Extract data: DEPT - Succeeded", results(() -> finish("Extract Data", "File:", file)).get(0)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		List<String> rows = Files.readAllLines(file);
		Files.delete(file);
		// Three lines, the first holding ACCOUNTING.
		assertTrue(rows.size() == 3 && rows.get(0).contains("ACCOUNTING"), rows.toString()); //$NON-NLS-1$
	}

	@Test
	void loadDataAddsTheRows() throws Exception {
		try {
			// The input is CSV with quoted strings, and NULL leaves LOC empty. Six lines are the
			// result line, the three original rows and the two loaded.
			assertEquals("Load data: DEPT - Succeeded", load("60,\"OPS\",\"BOSTON\"\n70,\"LEGAL\",NULL\n").get(0)); //$NON-NLS-1$ //$NON-NLS-2$
			assertEquals(6, sample("Tables", DEPT).size()); //$NON-NLS-1$
		} finally {
			// Runs even after a failure so that DEPT is left with its three rows.
			assertTrue(scrapbook("DELETE FROM DEPT WHERE DEPTNO IN (60, 70)").contains("2 row(s) affected")); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	@Test
	void loadDataWithBadRowLoadsNothing() throws Exception {
		// SEVENTY is not a number, so the whole load fails and the good row 60 is not kept either.
		List<String> shown = load("60,\"OPS\",\"BOSTON\"\nSEVENTY,\"LEGAL\",NULL\n"); //$NON-NLS-1$
		assertEquals("Load data: DEPT - Failed", shown.get(0)); //$NON-NLS-1$
		assertTrue(shown.stream().anyMatch(s -> s.contains("SEVENTY")) && shown.contains("Nothing was loaded."), shown.toString()); //$NON-NLS-1$ //$NON-NLS-2$
		// subList(1, 4) skips the result line and checks the three rows that follow.
		assertEquals(DEPT_ROWS, sample("Tables", DEPT).subList(1, 4)); //$NON-NLS-1$
	}

	@Test
	void sampleContentsOfTableShowsItsRows() {
		List<String> shown = sample("Tables", DEPT); //$NON-NLS-1$
		assertEquals("Sample Contents - Succeeded", shown.get(0)); //$NON-NLS-1$
		assertEquals(DEPT_ROWS, shown.subList(1, shown.size()));
	}

	@Test
	void sampleContentsOfColumnCountsEachValue() throws SQLException {
		List<String> shown = sample("Tables", "EMP", "Columns", "JOB"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		// Each distinct JOB with its count, as value|count.
		assertEquals(List.of("Sample Contents - Succeeded", "ANALYST|1", "MANAGER|2", "PRESIDENT|1", "SALESMAN|1"), shown); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		// a column of a type the database definition does not know shows its values
		try (Statement s = ((ICatalogObject) select(schema())).getConnection().createStatement()) {
			s.execute("CREATE TABLE FLAGS (FLAG BOOLEAN)"); //$NON-NLS-1$
			s.execute("INSERT INTO FLAGS VALUES (TRUE), (FALSE)"); //$NON-NLS-1$
			try {
				// Refreshed so that the new table shows under Tables.
				refresh(schema("Tables")); //$NON-NLS-1$
				assertEquals(List.of("Sample Contents - Succeeded", "true", "false"), sample("Tables", "FLAGS", "Columns", "FLAG")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
			} finally {
				// Dropped and refreshed even after a failure so that no later test sees FLAGS.
				s.execute("DROP TABLE FLAGS PURGE"); //$NON-NLS-1$
				refresh(schema("Tables")); //$NON-NLS-1$
			}
		}
	}

	@Test
	void scrapbooksAreNumberedConnectedAndRunQueries() {
		select(CONNECTION, SERVICE);
		// The first scrapbook is numbered 0, so the one scrapbook() opens shows 1 in its result
		// line.
		assertEquals("SQL Scrapbook 0", editor("Open SQL Scrapbook").getTitle()); //$NON-NLS-1$ //$NON-NLS-2$
		List<String> shown = scrapbook("SELECT DNAME FROM DEPT ORDER BY DEPTNO"); //$NON-NLS-1$
		ui(() -> page().closeAllEditors(false));
		assertEquals(List.of("SQL Scrapbook 1 - Succeeded", "ACCOUNTING", "RESEARCH", "SALES"), shown); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	@Test
	void generateDdlShowsCreateStatementsOfSelectedObjects() {
		Object pkg = select(schema("Packages", "EMP_API")); //$NON-NLS-1$ //$NON-NLS-2$
		Object emp = select(schema("Tables", "EMP")); //$NON-NLS-1$ //$NON-NLS-2$
		Object empDept = select(schema("Views", "EMP_DEPT")); //$NON-NLS-1$ //$NON-NLS-2$
		ui(() -> {
			// Three objects of different kinds are selected together for one DDL.
			view().getCommonViewer().setSelection(new StructuredSelection(new Object[] { pkg, emp, empDept }));
			return null;
		});
		popup("Generate DDL..."); //$NON-NLS-1$
		Shell wizard = shell("Generate DDL"); //$NON-NLS-1$
		// The wizard's first Text holds the generated DDL.
		String ddl = ui(() -> all(wizard, Text.class).get(0).getText());
		assertTrue(ddl.contains("CREATE OR REPLACE PACKAGE EMP_API AS") && ddl.contains("END EMP_API;") && ddl.contains("CREATE OR REPLACE VIEW EMP_DEPT AS SELECT"), ddl); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// The table's columns carry their types and NOT NULL. The foreign key has no ON UPDATE
		// clause, and no name with _INDEX_ appears.
		assertTrue(ddl.contains("CREATE TABLE EMP (\n  EMPNO NUMBER(4) NOT NULL,\n  ENAME VARCHAR2(10) NOT NULL,") && ddl.contains("SAL NUMBER(7,2),") //$NON-NLS-1$ //$NON-NLS-2$
				&& ddl.contains("FOREIGN KEY (DEPTNO) REFERENCES DEPT (DEPTNO)") && !ddl.contains("ON UPDATE") && !ddl.contains("_INDEX_"), ddl); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		press(wizard, "Finish"); //$NON-NLS-1$
	}

	@Test
	void generateDdlOfAFolderCoversItsObjects() {
		// The folder is opened down to JOB_SUMMARY before it is selected, so its DDL must cover
		// both materialized views.
		item(schema("Materialized Views", "JOB_SUMMARY")); //$NON-NLS-1$ //$NON-NLS-2$
		select(schema("Materialized Views")); //$NON-NLS-1$
		popup("Generate DDL..."); //$NON-NLS-1$
		Shell wizard = shell("Generate DDL"); //$NON-NLS-1$
		String ddl = ui(() -> all(wizard, Text.class).get(0).getText());
		assertTrue(ddl.contains("CREATE MATERIALIZED VIEW DEPT_SUMMARY AS SELECT") && ddl.contains("CREATE MATERIALIZED VIEW JOB_SUMMARY AS SELECT"), ddl); //$NON-NLS-1$ //$NON-NLS-2$
		press(wizard, "Finish"); //$NON-NLS-1$
	}

	@Test
	void editTableDataShowsTheRows() {
		Table grid = grid();
		List<String> rows = ui(() -> rows(grid));
		assertEquals(DEPT, ui(() -> page().getActiveEditor().getTitle()));
		ui(() -> page().closeAllEditors(false));
		assertEquals(DEPT_ROWS, rows);
	}

	@Test
	void editTableDataSavesTheEdits() {
		Table grid = edit("40"); //$NON-NLS-1$
		// save runs later, so this waits for the editor to be clean.
		waitFor("save", () -> !ui(() -> page().getActiveEditor().isDirty())); //$NON-NLS-1$
		// LOC of 30 is changed and the row 40 follows the others.
		List<String> saved = List.of(DEPT_ROWS.get(0), DEPT_ROWS.get(1), "30|SALES|BOSTON", "40|OPERATIONS|DENVER"); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(saved, ui(() -> rows(grid)));
		assertEquals(saved, sample("Tables", DEPT).subList(1, 5)); //$NON-NLS-1$
		// Undoes the edit: the row 40 is deleted and LOC of 30 is set back.
		menu(grid, 3, "Delete Row"); //$NON-NLS-1$
		type(grid, 2, 2, "CHICAGO"); //$NON-NLS-1$
		save();
		waitFor("save", () -> !ui(() -> page().getActiveEditor().isDirty())); //$NON-NLS-1$
		assertEquals(DEPT_ROWS, ui(() -> rows(grid)));
		ui(() -> page().closeAllEditors(false));
	}

	@Test
	void editTableDataWithDuplicateKeyWritesNothing() {
		// Inserting 10 again clashes with the existing key. The save fails with an error dialog
		// and the editor stays dirty.
		edit("10"); //$NON-NLS-1$
		Shell error = shell("Save Table Data"); //$NON-NLS-1$
		String message = ui(() -> all(error, Label.class).stream().map(Label::getText).collect(Collectors.joining()));
		press(error, "OK"); //$NON-NLS-1$
		assertTrue(message.contains("primary key violation") && ui(() -> page().getActiveEditor().isDirty()), message); //$NON-NLS-1$
		ui(() -> page().closeAllEditors(false));
		// Nothing was written, not even the LOC change.
		assertEquals(DEPT_ROWS, sample("Tables", DEPT).subList(1, 4)); //$NON-NLS-1$
	}

	@Test
	void editTableDataRefusesWhatItCannotWrite() {
		Table grid = grid();
		// Typed later because the refusal dialog is modal and this thread must answer it.
		Display.getDefault().asyncExec(() -> type(grid, 0, 0, "abc")); //$NON-NLS-1$
		Shell refused = shell("Edit Table Data"); //$NON-NLS-1$
		String message = ui(() -> all(refused, Label.class).stream().map(Label::getText).collect(Collectors.joining()));
		press(refused, "OK"); //$NON-NLS-1$
		// DEPTNO cannot take 'abc': the message names both, and the grid stays unchanged and
		// clean.
		assertTrue(message.contains("'abc'") && message.contains("DEPTNO"), message); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(DEPT_ROWS, ui(() -> rows(grid)));
		assertFalse(ui(() -> page().getActiveEditor().isDirty()));
		ui(() -> page().closeAllEditors(false));
		// a join cannot be updated: its rows are only shown
		Table join = grid("Views", "EMP_DEPT"); //$NON-NLS-1$ //$NON-NLS-2$
		// click returns null when no cell editor opens, and a join's grid has no popup menu.
		assertTrue(ui(() -> join.getItemCount() > 0 && click(join, 0, 0) == null && join.getMenu() == null && !page().getActiveEditor().isDirty()));
		ui(() -> page().closeAllEditors(false));
	}

	/** Edit Table Data on the object (DEPT if none); the editor's grid (those of the results view show no lines). */
	private static Table grid(String... object) {
		select(schema(object.length == 0 ? new String[] { "Tables", DEPT } : object)); //$NON-NLS-1$
		editor("Edit Table Data"); //$NON-NLS-1$
		// Only the editor's grid shows lines; the tables of the results view do not.
		return ui(() -> all(window(), Table.class).stream().filter(Table::getLinesVisible).findFirst().get());
	}

	/** In the grid of DEPT: LOC of 30 set to BOSTON, a row (deptno, OPERATIONS, DENVER) inserted, saved. */
	private static Table edit(String deptno) {
		Table grid = grid();
		type(grid, 2, 2, "BOSTON"); //$NON-NLS-1$
		menu(grid, 0, "Insert Row"); //$NON-NLS-1$
		// Row 3 is the inserted row after the three existing ones; its cells are typed from column
		// 0.
		type(grid, 3, 0, deptno, "OPERATIONS", "DENVER"); //$NON-NLS-1$ //$NON-NLS-2$
		save();
		return grid;
	}

	/** Clicks the row's cells from the column on, types each text and presses Enter. */
	private static void type(Table grid, int row, int column, String... texts) {
		ui(() -> {
			grid.setSelection(row);
			for (int c = 0; c < texts.length; c++) {
				Text text = click(grid, row, column + c);
				text.setText(texts[c]);
				// DefaultSelection stands for Enter, which commits the cell editor's text.
				text.notifyListeners(SWT.DefaultSelection, new Event());
			}
			return null;
		});
	}

	/** Clicks the cell; the text field that opens to edit it, or null. */
	private static Text click(Table grid, int row, int column) {
		Event click = new Event();
		// The mouse event lands inside the cell's bounds, from which the grid tells which cell was
		// clicked.
		click.setBounds(grid.getItem(row).getBounds(column));
		click.button = 1;
		grid.notifyListeners(SWT.MouseDown, click);
		// The cell editor is the grid's visible Text child.
		return all(grid, Text.class).stream().filter(Control::isVisible).findFirst().orElse(null);
	}

	/** Picks the grid's popup menu entry on the row. */
	private static void menu(Table grid, int row, String label) {
		ui(() -> {
			grid.setSelection(row);
			// Show is sent first so that listeners can set up the menu for the selected row.
			grid.getMenu().notifyListeners(SWT.Show, new Event());
			Stream.of(grid.getMenu().getItems()).filter(i -> i.getText().equals(label)).findFirst().get().notifyListeners(SWT.Selection, new Event());
			return null;
		});
	}

	/** File > Save, run later so that its error dialog can be answered. */
	private static void save() {
		Display.getDefault().asyncExec(() -> page().saveEditor(page().getActiveEditor(), false));
	}

	private static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	private static Shell window() {
		return page().getWorkbenchWindow().getShell();
	}

	/** What the results view shows for loading the rows into DEPT. */
	private static List<String> load(String rows) throws Exception {
		Path file = Files.writeString(Files.createTempFile(null, null), rows);
		select(schema("Tables", DEPT)); //$NON-NLS-1$
		popup("Load Data..."); //$NON-NLS-1$
		List<String> shown = results(() -> finish("Load Data", "File:", file)); //$NON-NLS-1$ //$NON-NLS-2$
		Files.delete(file);
		return shown;
	}

	private static List<String> sample(String... object) {
		select(schema(object));
		return results(() -> popup("Sample Contents")); //$NON-NLS-1$
	}

	/** What the results view shows for the SQL run with Execute All in a new scrapbook of the service. */
	private static List<String> scrapbook(String sql) {
		select(CONNECTION, SERVICE);
		SQLScrapbookEditor editor = (SQLScrapbookEditor) editor("Open SQL Scrapbook"); //$NON-NLS-1$
		String connection = ui(editor::getContentDescription);
		// The scrapbook must be bound to a connection before the SQL runs.
		assertTrue(connection.startsWith("Connection: "), connection); //$NON-NLS-1$
		return results(() -> ui(() -> {
			all(window(), StyledText.class).stream().filter(Control::isVisible).findFirst().get().setText(sql);
			editor.getAction("ExecuteAll").run(); //$NON-NLS-1$
			return page().closeEditor(editor, false);
		}));
	}

	/** Picks the popup menu entry and waits for the editor it opens. */
	private static IEditorPart editor(String label) {
		IEditorPart before = ui(() -> page().getActiveEditor());
		popup(label);
		// Waits for a different non-null active editor, so an editor that was already active does
		// not count.
		waitFor(label, () -> ui(() -> page().getActiveEditor() != before && page().getActiveEditor() != null));
		return ui(() -> page().getActiveEditor());
	}

	/** Types the file into the wizard's field of the label and finishes it. */
	private static void finish(String wizard, String label, Path file) {
		Shell shell = shell(wizard);
		set(shell, label, file.toString());
		press(shell, "Finish"); //$NON-NLS-1$
	}

	/** The new result of the action in the results view: its line there, then its rows (a|b) and messages. */
	private static List<String> results(Runnable action) {
		// Lines are counted before the action so that its new line can be told apart. Before the
		// view exists, the list is null and the count is 0.
		int before = ui(() -> resultList() == null ? 0 : resultList().getItemCount());
		action.run();
		List<String> shown = new ArrayList<>();
		waitFor("result", () -> ui(() -> { //$NON-NLS-1$
			org.eclipse.swt.widgets.List list = resultList();
			shown.clear();
			int n = list == null ? 0 : list.getItemCount();
			// The last line must be new and no longer Started or Running.
			if (n <= before || list.getItem(n - 1).matches(".* - (Started|Running)")) { //$NON-NLS-1$
				return false;
			}
			shown.add(list.getItem(n - 1));
			// The second child of the list's parent holds the result's tables and labels. Tables
			// give their rows and labels their trimmed text; shown is rebuilt on each try.
			for (Control c : ((Composite) list.getParent().getChildren()[1]).getChildren()) {
				shown.addAll(c instanceof Table t ? rows(t) : List.of(((Label) c).getText().trim()));
			}
			return true;
		}));
		return shown;
	}

	private static org.eclipse.swt.widgets.List resultList() {
		List<org.eclipse.swt.widgets.List> lists = all(window(), org.eclipse.swt.widgets.List.class);
		// The first List in the window is taken as the results view's history.
		return lists.isEmpty() ? null : lists.get(0);
	}

	private static List<String> rows(Table t) {
		// Each row as its cells joined by |, for example 10|ACCOUNTING|NEW YORK.
		return Stream.of(t.getItems()).map(i -> IntStream.range(0, t.getColumnCount()).mapToObj(i::getText).collect(Collectors.joining("|"))).toList(); //$NON-NLS-1$
	}
}
