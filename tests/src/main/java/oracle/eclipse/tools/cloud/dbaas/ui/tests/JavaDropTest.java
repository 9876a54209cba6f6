/*
 * Tests dropping a database service from the Cloud Profile view onto Java targets in the Project
 * Explorer. Setup starts a real drag from the view's tree, and each drop reads the dragged
 * selection back from LocalSelectionTransfer. A drop on a source folder creates a class after a
 * name dialog, a drop on a method inserts connection code into its body, and a drop on a type adds
 * a method. Other cases check that the drop refuses or leaves the project unchanged. A drop runs
 * later on the UI thread while the test thread answers any dialog it opens. Cleanup clears the
 * transfer and deletes every project whose name starts with "drop", which each test's project name
 * does.
 */
package oracle.eclipse.tools.cloud.dbaas.ui.tests;

import static oracle.eclipse.tools.cloud.dbaas.ui.tests.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Constructor;
import java.util.concurrent.atomic.AtomicReference;

import oracle.eclipse.tools.cloud.db.DBaasServiceDesc;

import org.eclipse.core.resources.*;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.*;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.*;
import org.eclipse.swt.widgets.*;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.*;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class JavaDropTest {

	/**
	 * The classpath variable entry a successful drop must add to .classpath.
	 */
	private static final String LIB = "ORACLE_JDBC_LIB_12.1.0.2/ojdbc.jar"; //$NON-NLS-1$
	/**
	 * Source of demo/App; the clash test compares against it exactly, and the method drop expects
	 * its println line to stay after the inserted code.
	 */
	private static final String APP = "package demo;\n\npublic class App {\n\tpublic void run() {\n\t\tSystem.out.println();\n\t}\n}\n"; //$NON-NLS-1$
	/**
	 * Shared opening of the generated connection call; tests append the port and the rest.
	 */
	private static final String CALL = "java.sql.DriverManager.getConnection(\"jdbc:oracle:thin:@//127.0.0.1:"; //$NON-NLS-1$

	/**
	 * Set by each test that then calls app() or classpath(), which both read it.
	 */
	private IJavaProject project;
	/**
	 * Its port, user and password are expected verbatim in the generated code.
	 */
	private DBaasServiceDesc service;

	/** Drags the service from the Cloud Profile view, connected once as a user does. */
	@BeforeEach
	void dragService() {
		service = TestSupport.connect();
		select(CONNECTION, SERVICE);
		// The test only proceeds if the view's drag listener leaves doit true, that is, it accepts
		// the selected service.
		assertTrue(ui(() -> {
			DragSource source = (DragSource) view().getCommonViewer().getTree().getData(DND.DRAG_SOURCE_KEY);
			source.getControl().getShell().forceActive();
			source.getControl().forceFocus();
			DragSourceEvent event = event(DragSourceEvent.class, source);
			// dropNow later uses LocalSelectionTransfer's selection as the drop data, so this drag
			// is what supplies the dropped service.
			source.getDragListeners()[0].dragStart(event);
			return event.doit;
		}));
	}

	@AfterEach
	void cleanUp() throws CoreException {
		// Clears the dragged selection so the next test's drag starts from nothing.
		LocalSelectionTransfer.getTransfer().setSelection(null);
		view();
		for (IProject p : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
			// Matches every project name the tests create.
			if (p.getName().startsWith("drop")) { //$NON-NLS-1$
				p.delete(true, null);
			}
		}
	}

	@Test
	void dropOnSourceFolderCreatesClassAndAddsLibrary() throws Exception {
		project = javaProject("dropFolder", true); //$NON-NLS-1$
		// Answers the "New Class" dialog with OK after typing Db as the class name.
		assertTrue(drop(project.getProject().getFolder("src"), "New Class", "OK", "Db")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		String src = project.findType("Db").getCompilationUnit().getSource(); //$NON-NLS-1$
		// The generated getConnection method must return a call built from the service's port,
		// user and password.
		assertTrue(src.contains("public static java.sql.Connection getConnection() throws java.sql.SQLException {\n\t\treturn " //$NON-NLS-1$
				+ CALL + service.getPort() + "/PDB1.mydomain.cloud1\", \"" + service.getUser() + "\", \"" + service.getPassword() + "\");"), src); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertTrue(classpath().contains("<classpathentry kind=\"var\" path=\"" + LIB + "\"/>"), classpath()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	void dropOnMethodInsertsConnectionCodeIntoItsBody() throws Exception {
		project = javaProject("dropMethod", true); //$NON-NLS-1$
		IType app = app();
		// run takes no parameters; passing no dialog name means the drop is expected to open none.
		assertTrue(drop(app.getMethod("run", new String[0]), null, null)); //$NON-NLS-1$
		String src = app.getCompilationUnit().getSource();
		// The try block must open the method body, with the original println left after it.
		assertTrue(src.contains("public void run() {\n\t\ttry {\n\t\t\tjava.sql.Connection connection = " + CALL), src); //$NON-NLS-1$
		assertTrue(src.contains("\t\t}\n\t\tSystem.out.println();\n\t}"), src); //$NON-NLS-1$
		assertTrue(classpath().contains(LIB));
	}

	@Test
	void dropOnTypeAddsConnectionMethod() throws Exception {
		project = javaProject("dropType", true); //$NON-NLS-1$
		IType app = app();
		assertTrue(drop(app, null, null));
		assertTrue(app.getCompilationUnit().getSource().contains("\t}\n\n\tpublic static java.sql.Connection getConnection()")); //$NON-NLS-1$
	}

	@Test
	void otherLibraryVersionGivesWarningAndNoChange() throws Exception {
		project = javaProject("dropClash", true); //$NON-NLS-1$
		IType app = app();
		// Keeps only the source entry at index 0 and adds a different library version, so the drop
		// must refuse with a warning.
		project.setRawClasspath(new IClasspathEntry[] { project.getRawClasspath()[0],
				JavaCore.newVariableEntry(new Path("ORACLE_JDBC_LIB_11.2.0.4/ojdbc.jar"), null, null) }, null); //$NON-NLS-1$
		String before = classpath();
		assertFalse(drop(app, "Cannot Drop", "OK")); //$NON-NLS-1$ //$NON-NLS-2$
		// Both the source and the raw .classpath file must be unchanged.
		assertEquals(APP, app.getCompilationUnit().getSource());
		assertEquals(before, classpath());
	}

	@Test
	void cancelledClassNameLeavesProjectUnchanged() throws Exception {
		project = javaProject("dropCancel", true); //$NON-NLS-1$
		String before = classpath();
		// The drop's result is ignored; only the absence of new files and classpath changes is
		// checked.
		drop(project.getProject().getFolder("src"), "New Class", "Cancel"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertEquals(0, project.getProject().getFolder("src").members().length); //$NON-NLS-1$
		assertEquals(before, classpath());
	}

	@Test
	void nonJavaProjectRefusesDrop() throws Exception {
		IProject plain = javaProject("dropPlain", false).getProject(); //$NON-NLS-1$
		// Without the Java nature there is no classpath, and the drop must be refused.
		assertFalse(drop(plain.getFolder("src"), null, null)); //$NON-NLS-1$
	}

	private static IJavaProject javaProject(String name, boolean java) throws CoreException {
		IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		p.create(null);
		p.open(null);
		p.getFolder("src").create(true, true, null); //$NON-NLS-1$
		IJavaProject jp = JavaCore.create(p);
		// With java false, the project keeps only its src folder; JavaCore.create still returns a
		// handle.
		if (java) {
			IProjectDescription d = p.getDescription();
			d.setNatureIds(new String[] { JavaCore.NATURE_ID });
			p.setDescription(d, null);
			// The source folder is the only entry, which the clash test relies on as index 0.
			jp.setRawClasspath(new IClasspathEntry[] { JavaCore.newSourceEntry(p.getFullPath().append("src")) }, //$NON-NLS-1$
					p.getFullPath().append("bin"), null); //$NON-NLS-1$
		}
		return jp;
	}

	private IType app() throws CoreException {
		return project.getPackageFragmentRoot(project.getProject().getFolder("src")).createPackageFragment("demo", true, null) //$NON-NLS-1$ //$NON-NLS-2$
				.createCompilationUnit("App.java", APP, true, null).getType("App"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private String classpath() throws Exception {
		// Reads the raw .classpath file so tests compare the exact entries written.
		return new String(project.getProject().getFile(".classpath").getContents(true).readAllBytes()); //$NON-NLS-1$
	}

	/** Drops on the target as the Project Explorer does, answers the dialog if any; true when the drop was done. */
	private static boolean drop(Object target, String dialog, String button, String... texts) {
		// Stays null until the drop ends, then holds either the Boolean result or the Throwable
		// thrown.
		AtomicReference<Object> done = new AtomicReference<>();
		// Runs later on the UI thread because a dialog opened during the drop blocks that thread
		// until this thread answers it.
		Display.getDefault().asyncExec(() -> {
			try {
				done.set(dropNow(target));
			} catch (Throwable e) {
				done.set(e);
			}
		});
		if (dialog != null) {
			answer(shell(dialog), button, texts);
		}
		waitFor("drop", () -> done.get() != null); //$NON-NLS-1$
		// Rethrows a failure from the UI thread so the test reports its cause.
		if (done.get() instanceof Throwable e) {
			throw new AssertionError(e);
		}
		return (Boolean) done.get();
	}

	// a resource at its tree item through the explorer's adapter; a Java element (not shown without JDT UI) through
	// the assistants that adapter asks
	private static boolean dropNow(Object target) throws Exception {
		CommonNavigator explorer = (CommonNavigator) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.showView("org.eclipse.ui.navigator.ProjectExplorer"); //$NON-NLS-1$
		CommonViewer viewer = explorer.getCommonViewer();
		DropTarget dropTarget = (DropTarget) viewer.getTree().getData(DND.DROP_TARGET_KEY);
		TransferData type = LocalSelectionTransfer.getTransfer().getSupportedTypes()[0];
		DropTargetEvent event = event(DropTargetEvent.class, dropTarget);
		event.dataTypes = new TransferData[] { type };
		event.currentDataType = type;
		// The adapter can set detail to DROP_NONE in dragOver to refuse the drop.
		event.detail = DND.DROP_COPY;
		event.data = LocalSelectionTransfer.getTransfer().getSelection();
		DropTargetListener adapter = dropTarget.getDropListeners()[0];
		if (target instanceof IResource) {
			// Refresh makes new resources appear, and reveal expands to them so testFindItem can
			// return their TreeItem.
			viewer.refresh();
			viewer.reveal(target);
			event.item = (TreeItem) viewer.testFindItem(target);
			adapter.dragEnter(event);
			adapter.dragOver(event);
			// The drop only runs if dragOver left detail other than DROP_NONE, and the result
			// reports the same.
			if (event.detail != DND.DROP_NONE) {
				adapter.drop(event);
			}
			return event.detail != DND.DROP_NONE;
		}
		// The first assistant whose validateDrop is OK handles the drop; if none validates, the
		// result is false.
		for (CommonDropAdapterAssistant a : explorer.getNavigatorContentService().getDnDService().findCommonDropAdapterAssistants(target, type)) {
			if (a.validateDrop(target, DND.DROP_COPY, type).isOK()) {
				return a.handleDrop((CommonDropAdapter) adapter, event, target).isOK();
			}
		}
		return false;
	}

	/** A DND event for the widget as SWT makes it (its DNDEvent is not public). */
	private static <T> T event(Class<T> type, Widget widget) throws Exception {
		// DNDEvent's no-argument constructor is loaded and made accessible, filled with widget,
		// display and doit true, then wrapped by the requested event type's public constructor
		// that takes a DNDEvent.
		Class<?> dnd = DND.class.getClassLoader().loadClass("org.eclipse.swt.dnd.DNDEvent"); //$NON-NLS-1$
		Constructor<?> c = dnd.getDeclaredConstructor();
		c.setAccessible(true);
		Event e = (Event) c.newInstance();
		e.widget = widget;
		e.display = widget.getDisplay();
		e.doit = true;
		return type.getConstructor(dnd).newInstance(e);
	}
}
