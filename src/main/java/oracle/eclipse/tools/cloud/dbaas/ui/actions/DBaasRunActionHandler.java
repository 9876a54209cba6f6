/*
 * Resolves a procedure identifier from the event through DBaasHandlerUtil and runs that procedure
 * with a launching job in "run" mode. If the first selected element is a Routine or Trigger, the
 * routine editor is opened first. The handler waits for the launch to finish and then shows the
 * SQL results view. Nothing happens when no identifier is found or the selection is not
 * structured, and any exception is only logged.
 */
package oracle.eclipse.tools.cloud.dbaas.ui.actions;

import oracle.eclipse.tools.cloud.dbaas.ui.CloudDbaasUiPlugin;
import oracle.eclipse.tools.cloud.ui.profile.CloudViewActionHandler;
import oracle.eclipse.tools.common.util.logging.LoggingService;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.datatools.modelbase.sql.routines.Routine;
import org.eclipse.datatools.modelbase.sql.tables.Trigger;
import org.eclipse.datatools.sqltools.core.ProcIdentifier;
import org.eclipse.datatools.sqltools.routineeditor.ui.ProcEditorInput;
import org.eclipse.datatools.sqltools.routineeditor.ui.launching.LaunchingJob;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Handler for "Run Procedure" action
 * 
 */
public class DBaasRunActionHandler extends CloudViewActionHandler 
{
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException 
	{
		// A null identifier skips everything, and the handler returns null.
		ProcIdentifier proc = DBaasHandlerUtil.getProcIdentifier(event);
		try 
		{
			if (proc != null) 
			{
				ISelection selection = HandlerUtil.getCurrentSelection(event);
				
				if (selection instanceof IStructuredSelection) 
				{
					IStructuredSelection ss = (IStructuredSelection) selection;
					Object item = ss.getFirstElement();
					
					// Other element types skip the editor but are still launched below.
					if (item instanceof Routine || item instanceof Trigger) 
					{
						IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
						page.openEditor(new ProcEditorInput(proc), "org.eclipse.datatools.sqltools.routineeditor.internal.RoutineEditor");
					}
					final LaunchingJob launchingJob = new LaunchingJob(proc, "run");
					launchingJob.schedule();
					// join blocks the thread running the handler until the launch job finishes, so
					// the results view is shown only after the run completes.
					launchingJob.join();
					PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("org.eclipse.datatools.sqltools.result.resultView");
				}
			}
		} 
		catch (Exception e) 
		{
			// Failures to open the editor or view, and an interrupted join, land here and are
			// logged without telling the user.
			LoggingService.logException(CloudDbaasUiPlugin.getDefault(), e);
		}
		return null;
	}
}
