/*
 * Asks for confirmation, then closes the service's SQL schema editor, deactivates the service and
 * schedules a user job that restarts it. The job sends a Restart operation to the service's REST
 * endpoint, then polls the service properties until a content event reports the status Running or
 * the user cancels. A listener created by the job sets a volatile flag, which the job's polling
 * loop reads, so the listener and the loop share that one flag.
 */
package oracle.eclipse.tools.cloud.dbaas.ui.actions;

import java.util.concurrent.TimeUnit;

import oracle.eclipse.tools.cloud.CloudConnection;
import oracle.eclipse.tools.cloud.db.DBaasDTPUtils;
import oracle.eclipse.tools.cloud.db.DBaasInstanceOperations;
import oracle.eclipse.tools.cloud.db.DBaasProperties;
import oracle.eclipse.tools.cloud.db.DBaasRestServices;
import oracle.eclipse.tools.cloud.db.DBaasServiceDesc;
import oracle.eclipse.tools.weblogic.fetch.RemoteData;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.sapphire.FilteredListener;
import org.eclipse.sapphire.Listener;
import org.eclipse.sapphire.LocalizableText;
import org.eclipse.sapphire.Text;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Handler for menu action to restart current instance
 */
public class DBaasRestartInstanceActionHandler extends
		DBaasInstanceOpActionHandler 
{
	/**
	 * These texts are filled by the LocalizableText.init call in the static block, and {0} is
	 * replaced by the service name through format.
	 */
	@Text("Restart Oracle Database Cloud Service")
	private static LocalizableText restartText;

	@Text("Are you sure you want to restart the service {0}?")
	private static LocalizableText confirmationRestartMsg;

	@Text("Restarting {0}...")
	private static LocalizableText restartingText;

	static 
	{
		LocalizableText.init(DBaasRestartInstanceActionHandler.class);
	}

	public Object execute(ExecutionEvent event) throws ExecutionException 
	{
		ISelection selection = HandlerUtil.getCurrentSelection(event);

		if (selection instanceof IStructuredSelection)
		{
			StructuredSelection ts = (StructuredSelection) selection;
			if (ts.getFirstElement() instanceof DBaasServiceDesc) 
			{
				DBaasServiceDesc dbService = (DBaasServiceDesc) ts
						.getFirstElement();
				boolean restart = MessageDialog.openConfirm(Display.getDefault()
						.getActiveShell(), restartText.text(),
						confirmationRestartMsg.format(dbService.getName()));

				if (restart) 
				{
					// If the schema editor is not closed, the restart is abandoned before anything
					// is deactivated or sent.
					if (!closeSqlSchemaEditor(dbService, true))
						return null;

					// Deactivation happens before the job is scheduled, so the service stays
					// deactivated even if the REST call later fails.
					DBaasDTPUtils.deactivateDBaaS(dbService);
					RestartDBaasJob restartJob = new RestartDBaasJob(dbService);
					restartJob.schedule();
				}
			}
		}
		return null;
	}

	public class RestartDBaasJob extends Job 
	{
		private DBaasServiceDesc dbService;
		/**
		 * Volatile so that a value written by the content listener, on whatever thread delivers
		 * the event, is seen by the polling loop.
		 */
		private volatile boolean isRunning = false;

		public RestartDBaasJob(DBaasServiceDesc dbService) 
		{
			super(restartText.text());
			// A user job is shown to the user with progress, and LONG priority places it behind
			// shorter jobs.
			setUser(true);
			setSystem(false);
			setPriority(Job.LONG);
			this.dbService = dbService;
		}

		protected IStatus run(IProgressMonitor monitor) 
		{
			// UNKNOWN gives an indeterminate progress bar, since the restart time cannot be
			// predicted.
			monitor.beginTask(restartingText.format(dbService.getName()), IProgressMonitor.UNKNOWN);
			DBaasProperties serviceProps = dbService.properties();

			Listener statusListener = new FilteredListener<RemoteData.ContentEvent>() 
			{
				@Override
				protected void handleTypedEvent(RemoteData.ContentEvent event) 
				{
					DBaasProperties serviceProps = (DBaasProperties) event.data();
					if (serviceProps.available()) 
					{
						String status = serviceProps.content().status();
						if (status != null
								&& status.equals("Running"))
							RestartDBaasJob.this.isRunning = true;
					}
				}
			};
			try 
			{
				CloudConnection cloudConn = dbService.connection();
				DBaasRestServices.startStopDBaasInstance(cloudConn.profile(),
						dbService.getName(), DBaasInstanceOperations.Restart,
						cloudConn.getDBaasRestUrl());
				// The listener is attached after the restart request and before the re-fetch, so
				// the content event from that fetch reaches it.
				serviceProps.attach(statusListener);
				// re-fetch the service properties
				serviceProps.clear();
				serviceProps.fetch(true);
				// Polls once a minute, fetching the status again each time, until Running is seen or
				// the user cancels, so cancelling can take up to a minute to be noticed.
				do 
				{
					// The flag is checked before sleeping, so if the first fetch already reports
					// Running, the loop ends at once without waiting a minute.
					if (isRunning)
						break;

					try 
					{
						TimeUnit.MINUTES.sleep(1L);
					} 
					catch (InterruptedException e) 
					{
						// An interrupt is only printed, and polling carries on.
						e.printStackTrace();
					}
					// fetched in this thread, so the next check sees the service's present status
					serviceProps.fetch(false, null);
				}
				while (!monitor.isCanceled());

				// The loop ends either through the break on Running or through cancellation; only
				// cancellation returns CANCEL_STATUS.
				if (monitor.isCanceled()) 
				{
					serviceProps.detach(statusListener);
					return Status.CANCEL_STATUS;
				}

			} 
			catch (Exception e) 
			{
				// Any exception, including a failed REST call, ends the job with an ERROR status;
				// each exit path detaches the listener.
				serviceProps.detach(statusListener);
				return new Status(IStatus.ERROR, "oracle.eclipse.tools.cloud.dbaas.ui",
						-1, "Error restarting database instance", e);
			}
			serviceProps.detach(statusListener);
			// monitor.done is called only on the success path.
			monitor.done();
			return Status.OK_STATUS;
		}
	}

}
