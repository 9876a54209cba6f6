package oracle.eclipse.tools.cloud.dbaas.ui.actions;

import oracle.eclipse.tools.cloud.dbaas.ui.CloudDbaasUiPlugin;
import oracle.eclipse.tools.cloud.ui.profile.CloudViewActionHandler;
import oracle.eclipse.tools.common.util.logging.LoggingService;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.datatools.sqltools.core.ProcIdentifier;
import org.eclipse.datatools.sqltools.routineeditor.ui.ProcEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * DBaaS edit routine handler to launch the DB tools store procedure editor
 *
 */
public class DBaasEditRoutineHandler
  extends CloudViewActionHandler
{
  @Override
  public Object execute( ExecutionEvent event )
    throws ExecutionException
  {
    // get the procedure/function identifier for the event
    ProcIdentifier proc = DBaasHandlerUtil.getProcIdentifier( event );

    // get the active workbench page
    IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

    try
    {
      // Open the procedure/function editor
      page.openEditor( new ProcEditorInput( proc ), "org.eclipse.datatools.sqltools.routineeditor.internal.RoutineEditor" );
    }
    catch( Exception e )
    {
      // Failures opening the editor are logged only; the user sees no message and the command
      // still returns null.
      LoggingService.logException( CloudDbaasUiPlugin.getDefault(), e );
    }

    return null;
  }
}
