// Stand-in for the cloud tools' base of the Cloud Profile view's command handlers.
package oracle.eclipse.tools.cloud.ui.profile;

import org.eclipse.core.commands.AbstractHandler;

public abstract class CloudViewActionHandler extends AbstractHandler {

	protected CloudProfileView findCloudProfileView() {
		return CloudProfileView.getFromActivePerspective();
	}
}
