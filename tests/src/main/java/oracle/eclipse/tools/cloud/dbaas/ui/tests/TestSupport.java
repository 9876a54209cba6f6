package oracle.eclipse.tools.cloud.dbaas.ui.tests;

import static org.junit.jupiter.api.Assertions.fail;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import oracle.eclipse.tools.cloud.db.DBaasServiceDesc;

import oracle.eclipse.tools.cloud.ui.profile.CloudProfileView;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;

/**
 * Drives the started workbench from the test thread: runs code in the UI thread, waits for the
 * Cloud Profile view's tree, selects its nodes, runs commands as the popup menu does and answers
 * the dialogs they open.
 */
public final class TestSupport {

	public static final String VIEW_ID = "oracle.eclipse.tools.cloud.ui.profile.CloudProfileView"; //$NON-NLS-1$
	public static final String CONNECTION = "Oracle Cloud"; //$NON-NLS-1$
	public static final String SERVICE = "demodb"; //$NON-NLS-1$
	public static final String COMMAND = "oracle.eclipse.tools.cloud.dbaas.ui."; //$NON-NLS-1$

	private TestSupport() {
	}

	/**
	 * Runs the code in the UI thread and waits for it. A thrown error comes back as an
	 * AssertionError on the calling thread.
	 */
	public static <T> T ui(Callable<T> code) {
		AtomicReference<Object> result = new AtomicReference<>();
		Display.getDefault().syncExec(() -> {
			try {
				result.set(code.call());
			} catch (Throwable e) {
				result.set(new Failure(e));
			}
		});
		// The Failure wrapper tells a thrown error apart from code that returns null or a
		// Throwable value.
		if (result.get() instanceof Failure) {
			throw new AssertionError(((Failure) result.get()).error);
		}
		@SuppressWarnings("unchecked")
		T value = (T) result.get();
		return value;
	}

	public static void waitFor(String what, BooleanSupplier condition) {
		// Polls every 100 ms for up to 30 s. The condition is always checked once before any
		// timeout.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what); //$NON-NLS-1$
			}
			sleep(100);
		}
	}

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// An interrupt fails the test instead of being swallowed.
			throw new AssertionError(e);
		}
	}

	public static CloudProfileView view() {
		return ui(() -> (CloudProfileView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(VIEW_ID));
	}

	/** The tree item reached by the labels, expanding each level and waiting for its children. */
	public static TreeItem item(String... path) {
		// Opens the view first, since the lookup reads its tree.
		view();
		AtomicReference<TreeItem> found = new AtomicReference<>();
		for (int depth = 0; depth < path.length; depth++) {
			final int level = depth;
			// Each level is waited for because its children can arrive later. found holds the item
			// of the previous level.
			waitFor(String.join("/", path), () -> ui(() -> { //$NON-NLS-1$
				TreeItem[] items = level == 0 ? view().getCommonViewer().getTree().getItems() : found.get().getItems();
				for (TreeItem item : items) {
					// A label matches exactly, or as a prefix followed by a space.
					if (item.getText().equals(path[level]) || item.getText().startsWith(path[level] + " ")) { //$NON-NLS-1$
						// Only intermediate levels are expanded; the last item is left as it is.
						if (level < path.length - 1 && !item.getExpanded()) {
							view().getCommonViewer().expandToLevel(item.getData(), 1);
						}
						found.set(item);
						return true;
					}
				}
				return false;
			}));
		}
		return found.get();
	}

	public static Object select(String... path) {
		TreeItem item = item(path);
		return ui(() -> {
			Object data = item.getData();
			view().getCommonViewer().setSelection(new StructuredSelection(data), true);
			view().setFocus();
			return data;
		});
	}

	/** The labels under the expanded item, once no fetch is pending there. */
	public static List<String> labels(TreeItem item) {
		AtomicReference<List<String>> labels = new AtomicReference<>();
		waitFor("children of " + ui(item::getText), () -> ui(() -> { //$NON-NLS-1$
			view().getCommonViewer().expandToLevel(item.getData(), 1);
			List<String> shown = new ArrayList<>();
			for (TreeItem child : item.getItems()) {
				shown.add(child.getText());
			}
			labels.set(shown);
			// Done only once there are children and none is the "Fetching..." placeholder or an
			// empty label.
			return !shown.isEmpty() && !shown.contains("Fetching...") && !shown.contains(""); //$NON-NLS-1$ //$NON-NLS-2$
		}));
		return labels.get();
	}

	/** Runs the command later in the UI thread, as the popup menu does, so that its dialogs can be answered. */
	public static void run(String command) {
		// asyncExec returns before a modal dialog blocks the UI thread, so the test can answer it.
		// Errors are only printed.
		Display.getDefault().asyncExec(() -> {
			try {
				PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(COMMAND + command, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
	}

	/** Refetches the node at the path with the view's Refresh, as a user does. */
	public static void refresh(String... path) {
		select(path);
		ui(() -> PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand("oracle.eclipse.tools.cloud.ui.profile.refresh", null)); //$NON-NLS-1$
	}

	/** Waits for a shell with the title and returns it. */
	public static Shell shell(String title) {
		AtomicReference<Shell> found = new AtomicReference<>();
		waitFor("shell " + title, () -> ui(() -> { //$NON-NLS-1$
			for (Shell shell : Display.getDefault().getShells()) {
				// Only visible shells with exactly this title count.
				if (shell.isVisible() && title.equals(shell.getText())) {
					found.set(shell);
					return true;
				}
			}
			return false;
		}));
		return found.get();
	}

	/** Types the value into the text field that follows the label in the shell. */
	public static void set(Shell shell, String label, String value) {
		ui(() -> {
			// The Text must be the next sibling of the label. A missing label or a missing field
			// fails inside ui.
			Control[] siblings = find(shell, Label.class, label).getParent().getChildren();
			for (int i = 0; i < siblings.length; i++) {
				if (siblings[i] instanceof Label && label.equals(((Label) siblings[i]).getText())) {
					((Text) siblings[i + 1]).setText(value);
				}
			}
			return null;
		});
	}

	/** Presses the button with the label (mnemonics ignored) in the shell. */
	public static void press(Shell shell, String label) {
		ui(() -> {
			Button button = find(shell, Button.class, label);
			button.notifyListeners(SWT.Selection, new Event());
			return null;
		});
	}

	/** The first visible control of the type below the composite whose text is the label. */
	public static <T extends Control> T find(Composite parent, Class<T> type, String label) {
		// Ampersands are stripped before comparing. Controls other than Button and Label compare
		// as "", so they match only an empty label.
		return all(parent, type).stream().filter(c -> c.isVisible() && label.equals((c instanceof Button ? ((Button) c).getText()
				: c instanceof Label ? ((Label) c).getText() : "").replace("&", ""))).findFirst().orElse(null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/** The controls of the type below the composite, depth first. */
	public static <T extends Control> List<T> all(Composite parent, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Control c : parent.getChildren()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			// Depth first: a control is listed before its descendants.
			if (c instanceof Composite composite) {
				found.addAll(all(composite, type));
			}
		}
		return found;
	}

	/** Fills the shell's editable text fields in order, then presses the button. */
	public static void answer(Shell shell, String button, String... texts) {
		ui(() -> {
			// Read-only fields are skipped. Supplying more texts than editable fields fails inside
			// ui.
			List<Text> fields = all(shell, Text.class).stream().filter(t -> (t.getStyle() & SWT.READ_ONLY) == 0).toList();
			for (int i = 0; i < texts.length; i++) {
				fields.get(i).setText(texts[i]);
			}
			return null;
		});
		press(shell, button);
	}

	/** The path of a node below the service's schema DEMO. */
	public static String[] schema(String... rest) {
		// schema("TABLES") gives Oracle Cloud, demodb, DEMO, TABLES.
		return Stream.concat(Stream.of(CONNECTION, SERVICE, "DEMO"), Stream.of(rest)).toArray(String[]::new); //$NON-NLS-1$
	}

	/** The service, its credentials given once in the wizard that its first expansion opens, as a user does. */
	public static DBaasServiceDesc connect() {
		TreeItem item = item(CONNECTION, SERVICE);
		DBaasServiceDesc service = ui(() -> (DBaasServiceDesc) item.getData());
		// Only the first call on a service without a user goes through the wizard; later calls
		// return it directly.
		if (service.getUser() == null) {
			// The expansion opens a modal wizard, so it runs later to leave this thread free to
			// answer it.
			Display.getDefault().asyncExec(() -> view().getCommonViewer().expandToLevel(service, 1));
			answer(shell("Database Credentials"), "Finish", "DEMO", "demo"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			// The user is set asynchronously after Finish, so the method waits for it.
			waitFor("credentials", () -> service.getUser() != null); //$NON-NLS-1$
		}
		return service;
	}

	/** Picks the entry of the view's popup menu once it shows enabled, as a user does (so the command shows on this selection). */
	public static void popup(String label) {
		AtomicReference<MenuItem> item = new AtomicReference<>();
		waitFor(label, () -> ui(() -> {
			Menu menu = view().getCommonViewer().getTree().getMenu();
			// Sending Show lets the menu fill its items. A failed attempt hides the menu again, so
			// the next poll shows it afresh.
			menu.notifyListeners(SWT.Show, new Event());
			item.set(Stream.of(menu.getItems()).filter(i -> i.getText().replace("&", "").startsWith(label)).findFirst().orElse(null)); //$NON-NLS-1$ //$NON-NLS-2$
			if (item.get() == null || !item.get().getEnabled()) {
				menu.notifyListeners(SWT.Hide, new Event());
				return false;
			}
			return true;
		}));
		// Runs later so a dialog opened by the entry does not block this thread. The menu is
		// hidden before the selection fires.
		Display.getDefault().asyncExec(() -> {
			item.get().getParent().notifyListeners(SWT.Hide, new Event());
			item.get().notifyListeners(SWT.Selection, new Event());
		});
	}

	private static final class Failure {
		final Throwable error;

		Failure(Throwable error) {
			this.error = error;
		}
	}
}
