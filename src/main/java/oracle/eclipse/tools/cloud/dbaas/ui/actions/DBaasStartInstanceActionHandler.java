/*
 * Asks the user to confirm starting the selected database cloud service, then schedules a job that
 * sends the start request and waits until the service reports the Running status. The job attaches
 * a listener to the service's properties, and the listener sets a flag that the job's loop reads
 * after each one-minute wait and refetch. The listener is detached on every way out of the job:
 * success, cancellation or error.
 */
package oracle.eclipse.tools.cloud.dbaas.ui.actions;

import java.util.concurrent.TimeUnit;

import oracle.eclipse.tools.cloud.CloudConnection;
import oracle.eclipse.tools.cloud.db.DBaasInstanceOperations;
import oracle.eclipse.tools.cloud.db.DBaasProperties;
import oracle.eclipse.tools.cloud.db.DBaasRestServices;
import oracle.eclipse.tools.cloud.db.DBaasServiceDesc;
import oracle.eclipse.tools.cloud.db.DatabaseProperties;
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

/*******************************************************************************
 * This class is used as part of the start DBaas instance view action contribution.
 ******************************************************************************/
public class DBaasStartInstanceActionHandler extends DBaasInstanceOpActionHandler
{

	/**
	 * Title for the dialog and the job, the confirmation question and the progress text; {0} takes
	 * the service name.
	 */
	@Text("Start Oracle Database Cloud Service")
	private static LocalizableText startText;
	@Text("Are you sure you want to start the service {0}?")
	private static LocalizableText confirmationStartMsg;
	@Text("Starting {0}...")
	private static LocalizableText startingText;

	static
	{
		LocalizableText.init(DBaasStartInstanceActionHandler.class);
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException
	{
		ISelection currentSelection = HandlerUtil.getCurrentSelection(event);
		if (currentSelection instanceof IStructuredSelection)
		{
			StructuredSelection ts = (StructuredSelection) currentSelection;

			// Only a DBaasServiceDesc as the first element is handled, and nothing happens if the
			// user declines the confirmation.
			if (ts.getFirstElement() instanceof DBaasServiceDesc)
			{
				DBaasServiceDesc dbService = (DBaasServiceDesc) ts.getFirstElement();
				boolean start = MessageDialog.openConfirm(Display.getDefault().getActiveShell(), startText.text(),
						confirmationStartMsg.format(dbService.getName()));

				if (start)
				{
					StartDBaasJob startJob = new StartDBaasJob(dbService);
					startJob.schedule();
				}
			}
		}
		return null;
	}

	public class StartDBaasJob extends Job
	{
		private DBaasServiceDesc dbService;
		/**
		 * Set by the status listener and read by the polling loop; volatile so that the loop sees
		 * a write made on whichever thread delivers the event.
		 */
		private volatile boolean isRunning = false;

		public StartDBaasJob(DBaasServiceDesc dbService)
		{
			super(startText.text());
			// A user job, so its progress is shown to the user instead of running hidden as a
			// system job.
			this.setUser(true);
			this.setSystem(false);
			this.dbService = dbService;
		}

		@Override
		protected IStatus run(IProgressMonitor monitor)
		{
			monitor.beginTask(startingText.format(dbService.getName()), IProgressMonitor.UNKNOWN);
			final DBaasProperties serviceProps = dbService.properties();
			// Sets the flag when a fetched status equals Running exactly; unavailable content or
			// any other status leaves the flag as it was.
			final Listener statusListener = new FilteredListener<RemoteData.ContentEvent>()
			{
				@Override
				protected void handleTypedEvent(RemoteData.ContentEvent event)
				{
					DBaasProperties serviceProps = (DBaasProperties) event.data();
					if (serviceProps.available())
					{
						DatabaseProperties dbProps = serviceProps.content();
						String status = dbProps.status();
						if (status != null && status.equals("Running")) //$NON-NLS-1$
						{
							isRunning = true;
						}
					}
				}
			};

			try
			{
				CloudConnection cloudConn = dbService.connection();
				// The start request is sent before the listener is attached, so only statuses
				// fetched after the request can end the wait.
				DBaasRestServices.startStopDBaasInstance(cloudConn.profile(), dbService.getName(), DBaasInstanceOperations.Start,
						cloudConn.getDBaasRestUrl());
				//Poll until the instance has started
				serviceProps.attach(statusListener);
				// The properties are cleared and fetched again after the request, so the listener
				// judges the status as it stands once the start has been sent.
				serviceProps.clear();
				serviceProps.fetch(true);
				// There is no timeout: the loop ends only on "Running" or on cancellation, checked
				// once a minute with the status fetched again. An interrupt is printed and polling
				// continues.
				while (!isRunning)
				{
					try
					{
						TimeUnit.MINUTES.sleep(1);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
					// fetched in this thread, so the next check sees the service's present status
					serviceProps.fetch(false, null);
					if (monitor.isCanceled())
					{
						serviceProps.detach(statusListener);
						return Status.CANCEL_STATUS;
					}
				}
			}
			catch (Exception e)
			{
				serviceProps.detach(statusListener);
				// Any failure, from the request or from a fetch, ends the job with an error status
				// that carries the exception.
				return new Status(IStatus.ERROR, "oracle.eclipse.tools.cloud.dbaas.ui", -1, "Error starting database instance", e); //$NON-NLS-1$ //$NON-NLS-2$
			}
			serviceProps.detach(statusListener);
			monitor.done();
			return Status.OK_STATUS;
		}
	}
}
