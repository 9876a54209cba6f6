/*
 * Drives the service nodes of the cloud view against a database cloud service reached over REST,
 * and checks that commands, the new-instance wizard, the Properties dialog and the label decorator
 * follow the server's state. Each test reads widgets through ui(...) and checks the server
 * directly through rest(...). Setup takes the connection object from the parent of the SERVICE
 * node and registers a listener that collects finished jobs into done, so tests can check job
 * results. Teardown deletes every name in created, then refreshes until none of those nodes is
 * left. The helpers service and lifecycle keep one order: change the server, refresh the
 * connection, then wait for the label.
 */
package oracle.eclipse.tools.cloud.dbaas.ui.tests;

import static oracle.eclipse.tools.cloud.dbaas.ui.tests.TestSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import oracle.eclipse.tools.cloud.CloudConnection;
import oracle.eclipse.tools.cloud.db.DBaasInstanceOperations;
import oracle.eclipse.tools.cloud.db.DBaasRestServices;
import oracle.eclipse.tools.cloud.db.DBaasServiceDesc;
import oracle.eclipse.tools.cloud.db.DatabaseProperties;
import oracle.eclipse.tools.cloud.db.NewDBaasInstance;

import org.eclipse.core.commands.Command;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.expressions.EvaluationResult;
import org.eclipse.core.expressions.TestExpression;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CloudTest {

	/**
	 * START and RESTART serve both as dialog titles and as job names: they are matched against job
	 * names in restartFetchesAgainUntilTheServiceRuns and refusedRequestFailsTheJobWithItsError.
	 */
	private static final String START = "Start Oracle Database Cloud Service"; //$NON-NLS-1$
	private static final String RESTART = "Restart Oracle Database Cloud Service"; //$NON-NLS-1$
	/**
	 * Suffix that the decorator adds to a stopped service's label, e.g. "cloudtdeco [Stopped]".
	 */
	private static final String STOPPED = " [Stopped]"; //$NON-NLS-1$

	/**
	 * Names of services this test made on the server. deleteOwnServices deletes each of them after
	 * every test.
	 */
	private final List<String> created = new ArrayList<>();
	/**
	 * A copy-on-write list, because the job manager calls done from worker threads while the test
	 * thread streams the list inside waitFor conditions.
	 */
	private final List<IJobChangeEvent> done = new CopyOnWriteArrayList<>();
	private final IJobChangeListener jobs = new JobChangeAdapter() {
		@Override
		public void done(IJobChangeEvent event) {
			done.add(event);
		}
	};
	/**
	 * Set before each test. It supplies the profile and REST URL for the direct server calls.
	 */
	private CloudConnection connection;

	@BeforeEach
	void watchJobs() {
		// Widget data is read inside ui(...) because SWT allows widget access only on the display
		// thread.
		TreeItem item = connectionItem();
		connection = (CloudConnection) ui(() -> item.getData());
		// Only jobs that finish after this point reach done.
		Job.getJobManager().addJobChangeListener(jobs);
	}

	@AfterEach
	void deleteOwnServices() {
		// Removed first, so the refresh jobs of teardown are not recorded.
		Job.getJobManager().removeJobChangeListener(jobs);
		// A name whose delete fails with IOException is skipped and the loop goes on, so one
		// missing service does not leave the others on the server.
		for (String name : created) {
			try {
				DBaasRestServices.deleteDBaasInstance(connection.profile(), name, connection.getDBaasRestUrl());
			} catch (IOException e) {
				// the test deleted it
			}
		}
		// With nothing created, the tree is left alone and teardown does no refresh or wait.
		if (!created.isEmpty()) {
			refreshConnection();
			// label returns null once a node is gone, so allMatch holds only when every created
			// service has left the view.
			waitFor("own services gone", () -> created.stream().allMatch(n -> label(n) == null)); //$NON-NLS-1$
		}
	}

	@Test
	void decoratorSuffixesTheStatusOtherThanRunning() throws IOException {
		// The shared, running SERVICE carries no suffix.
		assertEquals(SERVICE, label(SERVICE));
		service("cloudtdeco", true); // waits for the label with the suffix //$NON-NLS-1$
	}

	@Test
	void newInstanceWizardCreatesTheService() throws IOException {
		String name = "cloudtnew"; //$NON-NLS-1$
		select(CONNECTION);
		run("newInstance"); //$NON-NLS-1$
		Shell wizard = shell("Create Oracle Database Cloud Service"); //$NON-NLS-1$
		// Recorded before Finish, so teardown deletes the service even when a later assertion
		// fails.
		created.add(name);
		// The wizard opens with an empty name, so it shows this error and keeps Finish disabled.
		assertEquals("Service name must be specified.", ui(() -> ((WizardDialog) wizard.getData()).getErrorMessage())); //$NON-NLS-1$
		assertFalse(ui(() -> find(wizard, Button.class, "Finish").isEnabled())); //$NON-NLS-1$
		set(wizard, "Service name:", name); //$NON-NLS-1$
		assertFalse(ui(() -> find(wizard, Button.class, "Finish").isEnabled())); // the next page's password //$NON-NLS-1$
		press(wizard, "Next >"); //$NON-NLS-1$
		set(wizard, "Administrator password:", "Welcome1#"); //$NON-NLS-1$ //$NON-NLS-2$
		// With a name and a password given, Finish becomes enabled.
		assertTrue(ui(() -> find(wizard, Button.class, "Finish").isEnabled())); //$NON-NLS-1$
		press(wizard, "Finish"); //$NON-NLS-1$
		waitFor("new service in the view", () -> name.equals(label(name))); //$NON-NLS-1$
		assertEquals("12.2.0.1", rest(name).version()); // the wizard's choice, not the server's default //$NON-NLS-1$
	}

	/** Stop and Start the browsed service: stopped, it shows the failure; running again, its schemas without new credentials. */
	@Test
	void stopAndStartLeaveTheServiceBrowsable() throws IOException {
		// Credentials are given and a schema node is shown, so the service is being browsed before
		// it is stopped.
		connect();
		item(schema());
		lifecycle(SERVICE, "stop", "Stop Oracle Database Cloud Service", true); //$NON-NLS-1$ //$NON-NLS-2$
		// While the service is stopped, its only child is the failure node.
		waitFor("failure", () -> labels(item(CONNECTION, SERVICE)).equals(List.of("Fetch failed"))); //$NON-NLS-1$ //$NON-NLS-2$
		lifecycle(SERVICE, "start", START, false); //$NON-NLS-1$
		// After the start, DEMO appears again without another credentials dialog.
		waitFor("schemas again", () -> labels(item(CONNECTION, SERVICE)).equals(List.of("DEMO"))); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	void restartBringsAStoppedServiceUp() throws IOException {
		// With stops false, lifecycle creates the service stopped, restarts it, and expects the
		// plain label and status Running.
		lifecycle("cloudtrestart", "restart", RESTART, false); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** Not up yet at the restart's first fetch (stopped here from outside), the service is fetched again until it runs. */
	@Test
	void restartFetchesAgainUntilTheServiceRuns() throws IOException {
		String name = "cloudtslow"; //$NON-NLS-1$
		DBaasServiceDesc service = service(name, true);
		// Set once the external stop has been done; compareAndSet lets only one fetch job trigger
		// it.
		AtomicBoolean stopped = new AtomicBoolean();
		// Holds the restart job, caught when it is scheduled, so the test can interrupt and cancel
		// it later.
		AtomicReference<Job> restart = new AtomicReference<>();
		IJobChangeListener notUpYet = new JobChangeAdapter() {
			@Override
			public void scheduled(IJobChangeEvent event) {
				if (event.getJob().getName().equals(RESTART)) {
					restart.set(event.getJob());
				}
			}

			@Override
			public void aboutToRun(IJobChangeEvent event) {
				try {
					// the first fetch of details once the restart has brought the service up
					if (event.getJob().getName().equals("Fetching DBaasProperties") && !stopped.get() //$NON-NLS-1$
							&& rest(name).status().equals("Running") && stopped.compareAndSet(false, true)) { //$NON-NLS-1$
						// Stops the service from outside just before the first details fetch that
						// finds it Running, so that fetch reads Stopped.
						DBaasRestServices.startStopDBaasInstance(connection.profile(), name, DBaasInstanceOperations.Stop, connection.getDBaasRestUrl());
					}
				} catch (IOException e) {
					// aboutToRun cannot throw a checked exception, so the IOException is wrapped.
					throw new UncheckedIOException(e);
				}
			}
		};
		// Registered before the command runs, so the scheduled event of the restart job is seen.
		Job.getJobManager().addJobChangeListener(notUpYet);
		try {
			select(CONNECTION, name);
			run("restart"); //$NON-NLS-1$
			press(shell(RESTART), "OK"); //$NON-NLS-1$
			// Holds once the stop has happened and the service's fetched details show Stopped.
			waitFor("first fetch", () -> stopped.get() && service.properties().available() //$NON-NLS-1$
					&& service.properties().content().status().equals("Stopped")); //$NON-NLS-1$
		} finally {
			// Removed in finally, so later fetches no longer stop the service.
			Job.getJobManager().removeJobChangeListener(notUpYet);
		}
		// Started again, so the restart's next fetch can find it Running.
		DBaasRestServices.startStopDBaasInstance(connection.profile(), name, DBaasInstanceOperations.Start, connection.getDBaasRestUrl());
		try {
			restart.get().getThread().interrupt(); // as when the job's minute of waiting has passed
			// Matched by job identity and an OK result, among the events that the jobs listener
			// collected.
			waitFor("restart done", () -> done.stream().anyMatch(e -> e.getJob() == restart.get() && e.getResult().isOK())); //$NON-NLS-1$
		} finally {
			// Cancelled in finally in case the job is still running.
			restart.get().cancel();
		}
		waitFor("running", () -> name.equals(label(name))); //$NON-NLS-1$
	}

	@Test
	void deleteRemovesTheService() throws IOException {
		String name = "cloudtdel"; //$NON-NLS-1$
		// Created running, so the delete command is enabled.
		service(name, false);
		select(CONNECTION, name);
		run("delete"); //$NON-NLS-1$
		press(shell("Delete Oracle Database Cloud Service"), "OK"); //$NON-NLS-1$ //$NON-NLS-2$
		waitFor("service removed", () -> label(name) == null); //$NON-NLS-1$
		// Viewing a deleted instance on the server throws IOException.
		assertThrows(IOException.class, () -> rest(name));
	}

	@Test
	void instanceDetailsPageShowsTheServiceValues() {
		connect(); // the credentials page, shown first, is left only once they are given
		select(CONNECTION, SERVICE);
		popup("Properties"); //$NON-NLS-1$
		Shell shell = shell("Properties for "); // the service has no workbench adapter for its name //$NON-NLS-1$
		Map<String, String> fields = ui(() -> {
			PreferenceDialog dialog = (PreferenceDialog) shell.getData();
			// PRE_ORDER visits nested nodes too. The node labelled Instance Details is selected,
			// which makes it the dialog's current page.
			for (IPreferenceNode node : dialog.getPreferenceManager().getElements(PreferenceManager.PRE_ORDER)) {
				if (node.getLabelText().equals("Instance Details")) { //$NON-NLS-1$
					dialog.getTreeViewer().setSelection(new StructuredSelection(node));
				}
			}
			Map<String, String> map = new HashMap<>();
			// Every control of the selected page, collected in order.
			List<Control> all = TestSupport.all((Composite) ((IPreferencePage) dialog.getSelectedPage()).getControl(), Control.class);
			// Starts at 1 so that each control is paired with the one before it. A Label directly
			// followed by a Text gives one entry, e.g. "Status:" then "Running". A repeated label
			// keeps the later value.
			for (int i = 1; i < all.size(); i++) {
				if (all.get(i - 1) instanceof Label l && all.get(i) instanceof Text t) {
					map.put(l.getText(), t.getText());
				}
			}
			// The dialog is closed within the same UI call, before the map is returned.
			dialog.close();
			return map;
		});
		assertEquals(SERVICE, fields.get("Service name:")); //$NON-NLS-1$
		assertEquals("Running", fields.get("Status:")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("127.0.0.1", fields.get("Public IP:")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("mydomain", fields.get("Identity domain:")); //$NON-NLS-1$ //$NON-NLS-2$
		String descriptor = fields.get("Connect descriptor:"); //$NON-NLS-1$
		// The descriptor must begin with the host, the port from the Listener port field, and
		// "/PDB1."; the message shows the descriptor itself.
		assertTrue(descriptor.startsWith("127.0.0.1:" + fields.get("Listener port:") + "/PDB1."), descriptor); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	@Test
	void refreshThroughTheAdapterPicksUpAServerChange() throws IOException {
		String name = "cloudtrefresh"; //$NON-NLS-1$
		service(name, false);
		// Stopped on the server only, so the view still shows the plain label until it refreshes.
		DBaasRestServices.startStopDBaasInstance(connection.profile(), name, DBaasInstanceOperations.Stop, connection.getDBaasRestUrl());
		assertEquals(name, label(name));
		select(CONNECTION, name);
		// The refresh runs on the service node itself, not on the connection.
		popup("Refresh"); //$NON-NLS-1$
		waitFor("stopped after refresh", () -> (name + STOPPED).equals(label(name))); //$NON-NLS-1$
	}

	@Test
	void refusedRequestFailsTheJobWithItsError() throws IOException {
		String name = "cloudterr"; //$NON-NLS-1$
		service(name, true);
		select(CONNECTION, name);
		// Deleted on the server while its node stays selected, so the start request is refused.
		DBaasRestServices.deleteDBaasInstance(connection.profile(), name, connection.getDBaasRestUrl());
		run("start"); //$NON-NLS-1$
		press(shell(START), "OK"); //$NON-NLS-1$
		// Holds only when the recorded start job ended with ERROR severity and an exception whose
		// message contains HTTP 404.
		waitFor("failed start job", () -> done.stream().anyMatch(e -> START.equals(e.getJob().getName()) //$NON-NLS-1$
				&& e.getResult().getSeverity() == IStatus.ERROR && e.getResult().getException().getMessage().contains("HTTP 404"))); //$NON-NLS-1$
		// Closes the error dialog that the failed job opens.
		press(shell("Problem Occurred"), "OK"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	void lifecycleEnablementFollowsStatusAndAdminRight() throws IOException {
		String name = "cloudten"; //$NON-NLS-1$
		DBaasServiceDesc service = service(name, true);
		select(CONNECTION, name);
		// The service is stopped, so stop is disabled while the other lifecycle commands are
		// enabled.
		assertFalse(enabled("stop")); //$NON-NLS-1$
		assertTrue(enabled("start") && enabled("restart") && enabled("delete")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertTrue(tester(service, "notTerminating")); //$NON-NLS-1$
		assertFalse(tester(service, "isConnected")); //$NON-NLS-1$
		// With the admin right off, start, delete and newInstance are disabled.
		connection.profile().setDbaasAdmin(false);
		try {
			assertFalse(enabled("start") || enabled("delete")); //$NON-NLS-1$ //$NON-NLS-2$
			select(CONNECTION);
			assertFalse(enabled("newInstance")); //$NON-NLS-1$
		} finally {
			// Restored in finally because the profile is shared with the other tests.
			connection.profile().setDbaasAdmin(true);
		}
		assertTrue(enabled("newInstance")); //$NON-NLS-1$
		select(CONNECTION, SERVICE);
		// The shared SERVICE is running, so stop is enabled on it.
		assertTrue(enabled("stop")); //$NON-NLS-1$
	}

	/** A service of this test, created (and stopped) on the server, shown once the connection is refreshed. */
	private DBaasServiceDesc service(String name, boolean stopped) throws IOException {
		NewDBaasInstance instance = NewDBaasInstance.TYPE.instantiate();
		instance.setServiceName(name);
		DBaasRestServices.createDBaasInstance(connection.profile(), instance, connection.getDBaasRestUrl());
		// Recorded right after creation, so teardown deletes the service even if a later wait
		// fails.
		created.add(name);
		if (stopped) {
			DBaasRestServices.startStopDBaasInstance(connection.profile(), name, DBaasInstanceOperations.Stop, connection.getDBaasRestUrl());
		}
		refreshConnection();
		// Expects the suffix only when stopped, e.g. "cloudtslow [Stopped]" against plain
		// "cloudtdel".
		waitFor(name, () -> (name + (stopped ? STOPPED : "")).equals(label(name))); //$NON-NLS-1$
		TreeItem item = item(CONNECTION, name);
		DBaasServiceDesc service = (DBaasServiceDesc) ui(() -> item.getData());
		// Callers read the service's details, so the method returns only once they are available.
		waitFor("details of " + name, () -> service.properties().available()); //$NON-NLS-1$
		return service;
	}

	/** Runs the command on a service (one of the test's own is made running when the command stops it, else stopped) and answers OK. */
	private void lifecycle(String name, String command, String title, boolean stops) throws IOException {
		// SERVICE is shared and never created here. Any other name is created in the opposite
		// state: running when the command stops it, stopped otherwise.
		if (!name.equals(SERVICE)) {
			service(name, !stops);
		}
		select(CONNECTION, name);
		run(command);
		press(shell(title), "OK"); //$NON-NLS-1$
		waitFor(command, () -> (name + (stops ? STOPPED : "")).equals(label(name))); //$NON-NLS-1$
		// Checks the server itself, not only the label.
		assertEquals(stops ? "Stopped" : "Running", rest(name).status()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private DatabaseProperties rest(String name) throws IOException {
		return DBaasRestServices.viewDBaasInstance(connection.profile(), name, connection.getDBaasRestUrl());
	}

	private void refreshConnection() {
		select(CONNECTION);
		popup("Refresh"); //$NON-NLS-1$
	}

	/** The label of the service node, or null when the connection does not show it. */
	private static String label(String name) {
		TreeItem connection = connectionItem();
		return ui(() -> {
			// Looks only at direct children of the connection and matches by service name. The
			// text returned includes any decorator suffix.
			for (TreeItem i : connection.getItems()) {
				if (i.getData() instanceof DBaasServiceDesc d && d.getName().equals(name)) {
					return i.getText();
				}
			}
			return null;
		});
	}

	/** The connection's node, expanded. */
	private static TreeItem connectionItem() {
		TreeItem service = item(CONNECTION, SERVICE);
		// The connection node is reached as the parent of the shared SERVICE node.
		return ui(() -> service.getParentItem());
	}

	private static boolean enabled(String command) {
		return ui(() -> {
			Command c = PlatformUI.getWorkbench().getService(ICommandService.class).getCommand(COMMAND + command);
			// Enablement is recomputed against the handler service's current context, so the
			// result follows the current selection.
			c.setEnabled(PlatformUI.getWorkbench().getService(IHandlerService.class).getCurrentState());
			return c.isEnabled();
		});
	}

	private static boolean tester(DBaasServiceDesc service, String property) {
		// Tests the namespace's property with no arguments and an expected value of true, using
		// the service as the default variable. Only EvaluationResult.TRUE counts.
		return ui(() -> new TestExpression("oracle.eclipse.tools.cloud.dbaas.ui", property, null, null, true) //$NON-NLS-1$
				.evaluate(new EvaluationContext(null, service)) == EvaluationResult.TRUE);
	}
}
