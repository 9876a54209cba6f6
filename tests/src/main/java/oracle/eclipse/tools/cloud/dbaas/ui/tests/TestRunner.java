/*
 * Runs as a workbench startup hook and does nothing unless a result file is named. It finds test
 * classes among the bundle's own entries, optionally narrows them by a class-name suffix, and runs
 * them with a JUnit launcher limited to the Jupiter engine. The finally block always writes the
 * failure count to the file, closes the workbench and exits, even when discovery or execution
 * throws.
 */
package oracle.eclipse.tools.cloud.dbaas.ui.tests;

import java.io.PrintWriter;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;
import org.junit.platform.engine.discovery.DiscoverySelectors;
import org.junit.platform.engine.discovery.ClassSelector;
import org.junit.jupiter.engine.JupiterTestEngine;
import org.junit.platform.launcher.Launcher;
import org.junit.platform.launcher.core.LauncherConfig;
import org.junit.platform.launcher.core.LauncherDiscoveryRequestBuilder;
import org.junit.platform.launcher.core.LauncherFactory;
import org.junit.platform.launcher.listeners.SummaryGeneratingListener;
import org.junit.platform.launcher.listeners.TestExecutionSummary;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Runs every *Test class of this bundle inside the started workbench when the system property
 * dbaas.tests.result names the file for the outcome, prints "N passed, N failed" and closes the
 * workbench.
 */
public class TestRunner implements IStartup {

	@Override
	public void earlyStartup() {
		String result = System.getProperty("dbaas.tests.result"); //$NON-NLS-1$
		if (result == null) {
			return;
		}
		// Stays -1 if anything throws before the summary is read, so the file then holds -1
		// instead of a count.
		long failed = -1;
		try {
			Bundle bundle = FrameworkUtil.getBundle(TestRunner.class);
			List<ClassSelector> selectors = new ArrayList<>();
			Enumeration<URL> entries = bundle.findEntries("/", "*Test.class", true); //$NON-NLS-1$ //$NON-NLS-2$
			while (entries != null && entries.hasMoreElements()) {
				String path = entries.nextElement().getPath();
				// Strips the leading slash and the extension, so "/a/b/FooTest.class" becomes
				// "a.b.FooTest".
				String name = path.substring(1, path.length() - ".class".length()).replace('/', '.'); //$NON-NLS-1$
				String only = System.getProperty("dbaas.tests.only"); //$NON-NLS-1$
				// A suffix match, so "FooTest" also selects "a.b.BarFooTest".
				if (only == null || name.endsWith(only)) {
					selectors.add(DiscoverySelectors.selectClass(bundle.loadClass(name)));
				}
			}
			// Auto-registration is off, so only Jupiter tests run.
			Launcher launcher = LauncherFactory.create(LauncherConfig.builder().enableTestEngineAutoRegistration(false)
					.addTestEngines(new JupiterTestEngine()).build());
			SummaryGeneratingListener listener = new SummaryGeneratingListener();
			launcher.execute(LauncherDiscoveryRequestBuilder.request().selectors(selectors).build(), listener);
			TestExecutionSummary summary = listener.getSummary();
			// Prints at most 30 stack-trace lines for each failure.
			summary.printFailuresTo(new PrintWriter(System.out, true), 30);
			failed = summary.getTotalFailureCount();
			System.out.println(summary.getTestsSucceededCount() + " passed, " + failed + " failed"); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			try {
				Files.writeString(Path.of(result), Long.toString(failed));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// syncExec makes the close run on the UI thread and finish before exit.
			Display.getDefault().syncExec(() -> PlatformUI.getWorkbench().close());
			// Exits with 0 whatever the outcome.
			System.exit(0);
		}
	}
}
