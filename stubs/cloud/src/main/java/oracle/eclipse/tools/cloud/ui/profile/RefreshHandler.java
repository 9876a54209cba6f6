// Stand-in for the Cloud Profile view's Refresh action: clears and fetches again the remote data of each selected
// node, found through the node's RemoteDataSet adapter.
package oracle.eclipse.tools.cloud.ui.profile;

import oracle.eclipse.tools.weblogic.fetch.RemoteData;
import oracle.eclipse.tools.weblogic.fetch.RemoteDataSet;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.handlers.HandlerUtil;

public class RefreshHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) {
		if (HandlerUtil.getCurrentSelection(event) instanceof IStructuredSelection selection) {
			for (Object element : selection) {
				final RemoteDataSet set = Adapters.adapt(element, RemoteDataSet.class);
				if (set != null) {
					for (RemoteData<?> data : set) {
						data.clear();
						data.fetch(true);
					}
				}
			}
		}
		return null;
	}
}
