/*
 * Stops the selected database cloud service after the user confirms, and enables the action only
 * for services whose status allows a stop. Before the job is scheduled, the SQL schema editor for
 * the service must close, and the service is passed to DBaasDTPUtils.deactivateDBaaS. The job
 * sends the stop request and then fetches the service properties again each minute; a listener on
 * them sets a flag when the status reads Stopped, which ends the loop. The listener is detached
 * whether the job ends by success, cancellation or error.
 */
package oracle.eclipse.tools.cloud.dbaas.ui.actions;

import java.util.concurrent.TimeUnit;

import oracle.eclipse.tools.cloud.CloudConnection;
import oracle.eclipse.tools.cloud.db.DBaasDTPUtils;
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
 * This class is used as part of the stop DBaas instance view action contribution.
 ******************************************************************************/
public class DBaasStopInstanceActionHandler extends DBaasInstanceOpActionHandler
{

	/**
	 * Title for the dialog and the job, the confirmation question and the progress text; {0} takes
	 * the service name.
	 */
	@Text("Stop Oracle Database Cloud Service")
	private static LocalizableText stopText;
	@Text("Are you sure you want to stop the service {0}?")
	private static LocalizableText confirmationStopMsg;
	@Text("Stopping {0}...")
	private static LocalizableText stoppingText;

	static
	{
		LocalizableText.init(DBaasStopInstanceActionHandler.class);
	}

	/**
	 * Returns true, and enables the handler, only when the properties are available and the status
	 * is known and not one of the blocked states; the false paths leave the base enablement
	 * unchanged here.
	 */
	@Override
	protected boolean updateEnablement(DBaasProperties dbProps)
	{
		if (dbProps.available())
		{
			DatabaseProperties dbProperties = dbProps.content();
			String status = dbProperties.status();

			//Without a known status, or in any of these states, the service cannot be stopped
			if (status == null || status.equals("Maintenance") || status.equals("Terminating") || status.equals("In Progress") || status.equals("Stopped")) //$NON-NLS-1$
			{
				return false;
			}

			setBaseEnabled(true);
			return true;
		}
		return false;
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
				boolean stop = MessageDialog.openConfirm(Display.getDefault().getActiveShell(), stopText.text(),
						confirmationStopMsg.format(dbService.getName()));

				if (stop)
				{
					// If the SQL schema editor for the service does not close, the stop is
					// abandoned and no request is sent.
					if (!closeSqlSchemaEditor(dbService, true))
					{
						return null;
					}
					// Runs on the calling thread before the job is scheduled, so it always comes
					// before the stop request.
					DBaasDTPUtils.deactivateDBaaS(dbService);
					StopDBaasJob stopJob = new StopDBaasJob(dbService);
					stopJob.schedule();
				}
			}
		}
		return null;
	}

	public class StopDBaasJob extends Job
	{
		private DBaasServiceDesc dbService;
		/**
		 * Set by the status listener and read by the polling loop; volatile so that the loop sees
		 * a write made on whichever thread delivers the event.
		 */
		private volatile boolean stopped = false;

		public StopDBaasJob(DBaasServiceDesc dbService)
		{
			super(stopText.text());
			// A user job, so its progress is shown to the user instead of running hidden as a
			// system job.
			this.setUser(true);
			this.setSystem(false);
			this.dbService = dbService;
		}

		@Override
		protected IStatus run(IProgressMonitor monitor)
		{
			monitor.beginTask(stoppingText.format(dbService.getName()), IProgressMonitor.UNKNOWN);

			final DBaasProperties serviceProps = dbService.properties();
			// Sets the flag when a fetched status equals Stopped exactly; unavailable content or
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
						if (status != null && status.equals("Stopped")) //$NON-NLS-1$
						{
							stopped = true;
						}
					}
				}
			};

			try
			{
				CloudConnection cloudConn = dbService.connection();
				// The stop request is sent before the listener is attached, so only statuses
				// fetched after the request can end the wait.
				DBaasRestServices.startStopDBaasInstance(cloudConn.profile(), dbService.getName(), DBaasInstanceOperations.Stop,
						cloudConn.getDBaasRestUrl());
				//Poll until the instance has stopped
				serviceProps.attach(statusListener);
				// The properties are cleared and fetched again after the request, so the listener
				// judges the status as it stands once the stop has been sent.
				serviceProps.clear();
				serviceProps.fetch(true);
				// There is no timeout: the loop waits in one-minute steps, fetching the status again
				// after each, until "Stopped" is reported or the job is cancelled. An interrupt does
				// not end the wait.
				while (!stopped)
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
					// Cancellation is checked only after each wait and refetch, so a cancel can
					// take a minute or more to end the job.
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
				return new Status(IStatus.ERROR, "oracle.eclipse.tools.cloud.dbaas.ui", -1, "Error stopping database instance", e); //$NON-NLS-1$ //$NON-NLS-2$
			}
			serviceProps.detach(statusListener);
			monitor.done();
			return Status.OK_STATUS;
		}
	}
}
