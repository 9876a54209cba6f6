// Stand-in for the cloud tools' Cloud Profile view: a CommonNavigator whose roots are the stored cloud connections
// and whose connections list their services; the content below a service comes from other navigator contents.
package oracle.eclipse.tools.cloud.ui.profile;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import oracle.eclipse.tools.cloud.CloudConnection;
import oracle.eclipse.tools.cloud.CloudServices;
import oracle.eclipse.tools.cloud.OracleCloudTools;
import oracle.eclipse.tools.cloud.common.CloudService;
import oracle.eclipse.tools.cloud.db.DBaasDTPUtils;
import oracle.eclipse.tools.cloud.db.DBaasServiceDesc;
import oracle.eclipse.tools.weblogic.fetch.FetchFailedNode;
import oracle.eclipse.tools.weblogic.fetch.FetchingRemoteDataNode;
import oracle.eclipse.tools.weblogic.fetch.RemoteData;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.datatools.connectivity.IConnectionProfile;
import org.eclipse.datatools.connectivity.sqm.core.rte.ICatalogObjectListener;
import org.eclipse.datatools.connectivity.sqm.core.rte.RefreshManager;
import org.eclipse.datatools.modelbase.sql.schema.Catalog;
import org.eclipse.datatools.sqltools.sql.util.ModelUtil;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.sapphire.Event;
import org.eclipse.sapphire.Listener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.CommonNavigator;
import org.eclipse.ui.navigator.CommonViewer;
import org.osgi.framework.FrameworkUtil;

public class CloudProfileView extends CommonNavigator {

	private static final String ID = "oracle.eclipse.tools.cloud.ui.profile.CloudProfileView"; //$NON-NLS-1$

	/** As Data Tools' explorer does: a refreshed catalog (its schema list dropped on a filter change) refreshes its service. */
	private final ICatalogObjectListener catalogListener = (object, type) -> {
		IConnectionProfile profile = object instanceof Catalog c ? ModelUtil.getConnectionProfile(c.getDatabase()) : null;
		DBaasServiceDesc service = profile == null ? null : findDBaasService(profile);
		if (service != null) {
			getSite().getShell().getDisplay().asyncExec(() -> updateViews(service));
		}
	};

	@Override
	public void createPartControl(Composite parent) {
		super.createPartControl(parent);
		RefreshManager.getInstance().AddListener(null, catalogListener);
	}

	@Override
	public void dispose() {
		RefreshManager.getInstance().removeListener(null, catalogListener);
		super.dispose();
	}

	@Override
	protected Object getInitialInput() {
		return this;
	}

	public CommonViewer getViewer() {
		return getCommonViewer();
	}

	public void refresh(Object element) {
		if (element == null) {
			getCommonViewer().refresh();
		} else {
			getCommonViewer().refresh(element, true);
		}
	}

	/** The open Cloud Profile view of the active (else the first) workbench window's page, or null. */
	public static CloudProfileView getFromActivePerspective() {
		if (!PlatformUI.isWorkbenchRunning()) {
			return null;
		}
		final IWorkbench wb = PlatformUI.getWorkbench();
		IWorkbenchWindow w = wb.getActiveWorkbenchWindow();
		if (w == null && wb.getWorkbenchWindowCount() > 0) {
			w = wb.getWorkbenchWindows()[0];
		}
		final IWorkbenchPage page = w == null ? null : w.getActivePage();
		final IViewPart view = page == null ? null : page.findView(ID);
		return view instanceof CloudProfileView v ? v : null;
	}

	/** Shows the service from the connection now in force: its cached database is dropped and fetched again. */
	public static void updateViews(DBaasServiceDesc service) {
		service.getOracleDatabase().clear();
		final CloudProfileView view = getFromActivePerspective();
		if (view != null) {
			view.refresh(service);
		}
	}

	/** The service whose database uses the given connection profile (matched by the profile name), or null. */
	public static DBaasServiceDesc findDBaasService(IConnectionProfile profile) {
		for (CloudConnection c : OracleCloudTools.connections()) {
			final CloudServices services = c.services();
			if (!services.available()) {
				services.fetch(false);
			}
			if (services.available()) {
				for (CloudService s : services.content()) {
					if (s instanceof DBaasServiceDesc d && profile.getName().equals(DBaasDTPUtils.getDTPConnectionProfileName(d))) {
						return d;
					}
				}
			}
		}
		return null;
	}

	/** Content and label provider of the view's own navigator content: connections and their services. */
	public static final class Content extends LabelProvider implements ITreeContentProvider {

		private final Set<CloudServices> attached = ConcurrentHashMap.newKeySet();
		private LocalResourceManager images;
		private volatile Viewer viewer;
		private final Listener listener = new Listener() {
			@Override
			public void handle(Event event) {
				final Object connection = ((RemoteData.Event) event).data().container();
				final Viewer v = viewer;
				if (v != null && !v.getControl().isDisposed()) {
					v.getControl().getDisplay().asyncExec(() -> {
						if (!v.getControl().isDisposed()) {
							((StructuredViewer) v).refresh(connection);
						}
					});
				}
			}
		};

		@Override
		public Object[] getElements(Object input) {
			return input instanceof CloudProfileView ? OracleCloudTools.connections().toArray() : new Object[0];
		}

		@Override
		public Object[] getChildren(Object parent) {
			if (!(parent instanceof CloudConnection c)) {
				return new Object[0];
			}
			final CloudServices services = c.services();
			if (attached.add(services)) {
				services.attach(listener);
			}
			if (services.available()) {
				return services.content().toArray();
			}
			if (services.fetchFailed()) {
				return new Object[] { FetchFailedNode.INSTANCE };
			}
			services.fetch(true);
			return new Object[] { FetchingRemoteDataNode.INSTANCE };
		}

		@Override
		public Object getParent(Object element) {
			return element instanceof DBaasServiceDesc d ? d.connection() : null;
		}

		@Override
		public boolean hasChildren(Object element) {
			return element instanceof CloudConnection || element instanceof DBaasServiceDesc d && d.isActivated();
		}

		@Override
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
			viewer = v;
		}

		@Override
		public Image getImage(Object element) {
			final String path = element instanceof CloudConnection ? "images/folder.png" //$NON-NLS-1$
					: element instanceof DBaasServiceDesc ? "images/database.png" : null; //$NON-NLS-1$
			if (path == null) {
				return null;
			}
			if (images == null) {
				images = new LocalResourceManager(JFaceResources.getResources());
			}
			return images.createImage(ImageDescriptor.createFromURL(FileLocator.find(FrameworkUtil.getBundle(getClass()), new Path(path))));
		}

		@Override
		public void dispose() {
			for (CloudServices s : attached) {
				s.detach(listener);
			}
			attached.clear();
			if (images != null) {
				images.dispose();
			}
			super.dispose();
		}
	}
}
