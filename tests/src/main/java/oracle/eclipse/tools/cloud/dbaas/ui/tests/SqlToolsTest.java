package oracle.eclipse.tools.cloud.dbaas.ui.tests;

import static oracle.eclipse.tools.cloud.dbaas.ui.tests.TestSupport.CONNECTION;
import static oracle.eclipse.tools.cloud.dbaas.ui.tests.TestSupport.SERVICE;
import static oracle.eclipse.tools.cloud.dbaas.ui.tests.TestSupport.item;
import static oracle.eclipse.tools.cloud.dbaas.ui.tests.TestSupport.select;
import static oracle.eclipse.tools.cloud.dbaas.ui.tests.TestSupport.set;
import static oracle.eclipse.tools.cloud.dbaas.ui.tests.TestSupport.shell;
import static oracle.eclipse.tools.cloud.dbaas.ui.tests.TestSupport.press;
import static oracle.eclipse.tools.cloud.dbaas.ui.tests.TestSupport.ui;
import static oracle.eclipse.tools.cloud.dbaas.ui.tests.TestSupport.view;
import static oracle.eclipse.tools.cloud.dbaas.ui.tests.TestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import oracle.eclipse.tools.cloud.db.DBaasServiceDesc;

import org.eclipse.datatools.sqltools.sqlscrapbook.SQLScrapbookEditor;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SqlToolsTest {

	@BeforeEach
	void connect() {
		DBaasServiceDesc service = (DBaasServiceDesc) ui(item(CONNECTION, SERVICE)::getData);
		if (service.getUser() == null) {
			Display.getDefault().asyncExec(() -> view().getCommonViewer().expandToLevel(service, 1));
			Shell wizard = shell("Database Credentials"); //$NON-NLS-1$
			ui(() -> {
				List<Text> fields = all(wizard, Text.class);
				fields.get(0).setText("DEMO"); //$NON-NLS-1$
				fields.get(1).setText("demo"); //$NON-NLS-1$
				return null;
			});
			press(wizard, "Finish"); //$NON-NLS-1$
		}
	}

	@Test
	void runCallsProcedureAndShowsOutcome() {
		select(path("Procedures", "RAISE_SAL")); //$NON-NLS-1$ //$NON-NLS-2$
		List<String> shown = results(() -> popup("Run")); //$NON-NLS-1$
		assertEquals("DEMO.RAISE_SAL - Succeeded", shown.get(0), shown.toString()); //$NON-NLS-1$
	}

	@Test
	void editRoutineOfPackageMemberShowsSpecificationAndBody() {
		select(path("Packages", "EMP_API", "HIRE")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		popup("Edit"); //$NON-NLS-1$
		waitFor("routine editor", () -> ui(() -> "DEMO.EMP_API.HIRE".equals(page().getActiveEditor().getTitle()))); //$NON-NLS-1$
		String src = ui(() -> all(page().getWorkbenchWindow().getShell(), Text.class).stream().filter(Control::isVisible)
				.map(Text::getText).filter(t -> t.startsWith("CREATE")).findFirst().get()); //$NON-NLS-1$
		assertTrue(src.contains("PACKAGE EMP_API") && src.contains("PACKAGE BODY EMP_API"), src); //$NON-NLS-1$ //$NON-NLS-2$
		ui(() -> page().closeAllEditors(false));
	}

	@Test
	void extractDataWritesTheRows() throws Exception {
		Path file = Files.createTempFile("dept", ".csv"); //$NON-NLS-1$ //$NON-NLS-2$
		select(path("Tables", "DEPT")); //$NON-NLS-1$ //$NON-NLS-2$
		popup("Extract Data..."); //$NON-NLS-1$
		List<String> shown = results(() -> finish("Extract Data", file)); //$NON-NLS-1$
		assertEquals("Extract data: DEPT - Succeeded", shown.get(0)); //$NON-NLS-1$
		List<String> rows = Files.readAllLines(file);
		assertEquals(3, rows.size(), rows.toString());
		assertTrue(rows.get(0).contains("ACCOUNTING"), rows.toString()); //$NON-NLS-1$
	}

	@Test
	void loadDataAddsTheRows() throws Exception {
		try {
			assertEquals("Load data: DEPT - Succeeded", load("60,\"OPS\",\"BOSTON\"\n70,\"LEGAL\",NULL\n").get(0)); //$NON-NLS-1$ //$NON-NLS-2$
			assertEquals(5, sample("Tables", "DEPT").size() - 1); //$NON-NLS-1$ //$NON-NLS-2$
		} finally {
			assertTrue(scrapbook("DELETE FROM DEPT WHERE DEPTNO IN (60, 70)").contains("2 row(s) affected")); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	@Test
	void loadDataWithBadRowLoadsNothing() throws Exception {
		List<String> shown = load("60,\"OPS\",\"BOSTON\"\nSEVENTY,\"LEGAL\",NULL\n"); //$NON-NLS-1$
		assertEquals("Load data: DEPT - Failed", shown.get(0)); //$NON-NLS-1$
		assertTrue(shown.stream().anyMatch(s -> s.contains("SEVENTY")) && shown.contains("Nothing was loaded."), shown.toString()); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(3, sample("Tables", "DEPT").size() - 1); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	void sampleContentsOfTableShowsItsRows() {
		List<String> shown = sample("Tables", "DEPT"); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(List.of("Sample Contents - Succeeded", "10|ACCOUNTING|NEW YORK", "20|RESEARCH|DALLAS", "30|SALES|CHICAGO"), shown); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	@Test
	void sampleContentsOfColumnCountsEachValue() {
		List<String> shown = sample("Tables", "EMP", "Columns", "JOB"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		assertEquals(List.of("Sample Contents - Succeeded", "ANALYST|1", "MANAGER|2", "PRESIDENT|1", "SALESMAN|1"), shown); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	}

	@Test
	void scrapbooksAreNumberedConnectedAndRunQueries() {
		select(CONNECTION, SERVICE);
		popup("Open SQL Scrapbook"); //$NON-NLS-1$
		waitFor("SQL Scrapbook 0", () -> ui(() -> "SQL Scrapbook 0".equals(page().getActiveEditor().getTitle()))); //$NON-NLS-1$ //$NON-NLS-2$
		List<String> shown = scrapbook("SELECT DNAME FROM DEPT ORDER BY DEPTNO"); //$NON-NLS-1$
		assertEquals(List.of("SQL Scrapbook 1 - Succeeded", "ACCOUNTING", "RESEARCH", "SALES"), shown); //$NON-NLS-1$ //$NON-NLS-2$
		ui(() -> page().closeAllEditors(false));
	}

	@Test
	void generateDdlShowsCreateStatementsOfSelectedObjects() throws Exception {
		Object pkg = select(path("Packages", "EMP_API")); //$NON-NLS-1$ //$NON-NLS-2$
		Object dept = select(path("Tables", "DEPT")); //$NON-NLS-1$ //$NON-NLS-2$
		ui(() -> {
			view().getCommonViewer().setSelection(new StructuredSelection(new Object[] { pkg, dept }));
			return null;
		});
		popup("Generate DDL..."); //$NON-NLS-1$
		Shell wizard = shell("Generate DDL"); //$NON-NLS-1$
		String ddl = ui(() -> all(wizard, Text.class).get(0).getText());
		assertTrue(ddl.contains("CREATE OR REPLACE PACKAGE EMP_API AS") && ddl.contains("END EMP_API;") && ddl.contains("CREATE TABLE"), ddl); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		Path file = Files.createTempFile("ddl", ".sql"); //$NON-NLS-1$ //$NON-NLS-2$
		finish("Generate DDL", file); //$NON-NLS-1$
		assertEquals(ddl, Files.readString(file));
	}

	@Test
	void editTableDataShowsTheRows() {
		select(path("Tables", "DEPT")); //$NON-NLS-1$ //$NON-NLS-2$
		popup("Edit Table Data"); //$NON-NLS-1$
		waitFor("table data editor", () -> ui(() -> "DEPT".equals(page().getActiveEditor().getTitle()))); //$NON-NLS-1$
		List<String> rows = ui(() -> {
			List<String> r = new ArrayList<>();
			for (Table t : all(page().getWorkbenchWindow().getShell(), Table.class)) {
				if (t.isVisible() && t.getLinesVisible()) {
					r.addAll(rows(t));
				}
			}
			return r;
		});
		ui(() -> page().closeAllEditors(false));
		assertEquals(List.of("10|ACCOUNTING|NEW YORK", "20|RESEARCH|DALLAS", "30|SALES|CHICAGO"), rows); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	private static String[] path(String... rest) {
		return Stream.concat(Stream.of(CONNECTION, SERVICE, "DEMO"), Stream.of(rest)).toArray(String[]::new); //$NON-NLS-1$
	}

	private static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	/** Loads the text into DEPT through Load Data; what the results view shows for it. */
	private static List<String> load(String rows) throws Exception {
		Path file = Files.writeString(Files.createTempFile("load", ".csv"), rows); //$NON-NLS-1$ //$NON-NLS-2$
		select(path("Tables", "DEPT")); //$NON-NLS-1$ //$NON-NLS-2$
		popup("Load Data..."); //$NON-NLS-1$
		return results(() -> finish("Load Data", file)); //$NON-NLS-1$
	}

	private static List<String> sample(String... object) {
		select(path(object));
		return results(() -> popup("Sample Contents")); //$NON-NLS-1$
	}

	/** Opens a scrapbook on the service, runs the SQL with Execute All and closes it; what the results view shows. */
	private static List<String> scrapbook(String sql) {
		select(CONNECTION, SERVICE);
		popup("Open SQL Scrapbook"); //$NON-NLS-1$
		waitFor("scrapbook", () -> ui(() -> page().getActiveEditor() instanceof SQLScrapbookEditor)); //$NON-NLS-1$
		SQLScrapbookEditor editor = ui(() -> (SQLScrapbookEditor) page().getActiveEditor());
		assertTrue(ui(() -> editor.getContentDescription()).startsWith("Connection: "), ui(() -> editor.getContentDescription())); //$NON-NLS-1$
		return results(() -> ui(() -> {
			all(page().getWorkbenchWindow().getShell(), StyledText.class).stream().filter(Control::isVisible).findFirst().get().setText(sql);
			editor.getAction("ExecuteAll").run(); //$NON-NLS-1$
			return page().closeEditor(editor, false);
		}));
	}

	/** Types the file into the wizard's first field and finishes it. */
	private static void finish(String wizard, Path file) {
		Shell shell = shell(wizard);
		ui(() -> {
			all(shell, Text.class).stream().filter(t -> (t.getStyle() & SWT.MULTI) == 0).findFirst().get().setText(file.toString());
			return null;
		});
		press(shell, "Finish"); //$NON-NLS-1$
	}

	/**
	 * Runs the action and waits for a new result in the results view; returns its line there, then its rows (values
	 * joined by "|") and messages.
	 */
	private static List<String> results(Runnable action) {
		int before = ui(() -> resultList() == null ? 0 : resultList().getItemCount());
		action.run();
		List<String> shown = new ArrayList<>();
		waitFor("result", () -> ui(() -> { //$NON-NLS-1$
			org.eclipse.swt.widgets.List list = resultList();
			shown.clear();
			if (list == null || list.getItemCount() <= before || list.getItem(list.getItemCount() - 1).matches(".* - (Started|Running)")) { //$NON-NLS-1$
				return false;
			}
			shown.add(list.getItem(list.getItemCount() - 1));
			for (Control c : ((Composite) list.getParent().getChildren()[1]).getChildren()) {
				if (c instanceof Table t) {
					shown.addAll(rows(t));
				} else {
					shown.add(((Label) c).getText());
				}
			}
			return true;
		}));
		return shown;
	}

	private static org.eclipse.swt.widgets.List resultList() {
		List<org.eclipse.swt.widgets.List> lists = all(page().getWorkbenchWindow().getShell(), org.eclipse.swt.widgets.List.class);
		return lists.isEmpty() ? null : lists.get(0);
	}

	private static List<String> rows(Table t) {
		List<String> rows = new ArrayList<>();
		for (TableItem i : t.getItems()) {
			List<String> cells = new ArrayList<>();
			for (int c = 0; c < t.getColumnCount(); c++) {
				cells.add(i.getText(c));
			}
			rows.add(String.join("|", cells)); //$NON-NLS-1$
		}
		return rows;
	}

	/** Picks the entry of the view's popup menu, so the command shows on this selection. */
	private static void popup(String label) {
		MenuItem item = ui(() -> {
			Menu menu = view().getCommonViewer().getTree().getMenu();
			menu.notifyListeners(SWT.Show, new Event());
			return Stream.of(menu.getItems()).filter(i -> i.getText().replace("&", "").equals(label)).findFirst().orElse(null); //$NON-NLS-1$ //$NON-NLS-2$
		});
		assertTrue(item != null, label);
		Display.getDefault().asyncExec(() -> {
			item.getParent().notifyListeners(SWT.Hide, new Event());
			item.notifyListeners(SWT.Selection, new Event());
		});
	}

	private static <T extends Control> List<T> all(Composite parent, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Control c : parent.getChildren()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if (c instanceof Composite composite) {
				found.addAll(all(composite, type));
			}
		}
		return found;
	}
}
