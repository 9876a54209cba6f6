/*
 * Supplies labels and icons for a tree of Oracle database objects: getText() returns the name of
 * databases, virtual folder nodes, schemas and other SQL objects, while getImage() maps each
 * element type to one of a fixed set of icons. The constructor loads all icons up front through
 * initImages(), which first creates the shared image registry and then loads each path constant
 * with createImage(), reading a bracketed bundle id when one is present. getImage() only looks
 * icons up in that registry by the same constants, so construction must come before any lookup,
 * and dispose() releases the loaded images together. Construction needs an SWT display, either the
 * calling thread's or the running workbench's.
 */
package oracle.eclipse.tools.cloud.dbaas.ui;

import java.net.URL;

import oracle.eclipse.tools.database.connectivity.catalog.OracleComposedType;
import oracle.eclipse.tools.database.connectivity.catalog.OracleDatabase;
import oracle.eclipse.tools.database.connectivity.catalog.OracleDatabaseLink;
import oracle.eclipse.tools.database.connectivity.catalog.OracleDirectory;
import oracle.eclipse.tools.database.connectivity.catalog.OracleFunction;
import oracle.eclipse.tools.database.connectivity.catalog.OracleIndex;
import oracle.eclipse.tools.database.connectivity.catalog.OracleMaterializedView;
import oracle.eclipse.tools.database.connectivity.catalog.OracleOtherUser;
import oracle.eclipse.tools.database.connectivity.catalog.OraclePackage;
import oracle.eclipse.tools.database.connectivity.catalog.OracleProcedure;
import oracle.eclipse.tools.database.connectivity.catalog.OraclePublicSynonym;
import oracle.eclipse.tools.database.connectivity.catalog.OracleRecycleBinObject;
import oracle.eclipse.tools.database.connectivity.catalog.OracleSchema;
import oracle.eclipse.tools.database.connectivity.catalog.OracleSequence;
import oracle.eclipse.tools.database.connectivity.catalog.OracleSynonym;
import oracle.eclipse.tools.database.connectivity.catalog.OracleTable;
import oracle.eclipse.tools.database.connectivity.catalog.OracleTrigger;
import oracle.eclipse.tools.database.connectivity.catalog.OracleView;
import oracle.eclipse.tools.database.modelbase.db.OraPackageFunc;
import oracle.eclipse.tools.database.modelbase.db.OraPackageProc;
import oracle.eclipse.tools.database.ui.explorer.virtual.DatabaseLinkFolder;
import oracle.eclipse.tools.database.ui.explorer.virtual.DirectoryFolder;
import oracle.eclipse.tools.database.ui.explorer.virtual.MaterializedViewFolder;
import oracle.eclipse.tools.database.ui.explorer.virtual.OracleColumnNode;
import oracle.eclipse.tools.database.ui.explorer.virtual.OracleConstraintNode;
import oracle.eclipse.tools.database.ui.explorer.virtual.OracleIndexNode;
import oracle.eclipse.tools.database.ui.explorer.virtual.OracleSchemaNode;
import oracle.eclipse.tools.database.ui.explorer.virtual.OracleSequenceNode;
import oracle.eclipse.tools.database.ui.explorer.virtual.OracleStoredProcedureNode;
import oracle.eclipse.tools.database.ui.explorer.virtual.OracleTableNode;
import oracle.eclipse.tools.database.ui.explorer.virtual.OracleTriggerNode;
import oracle.eclipse.tools.database.ui.explorer.virtual.OracleUDFNode;
import oracle.eclipse.tools.database.ui.explorer.virtual.OracleUDTNode;
import oracle.eclipse.tools.database.ui.explorer.virtual.OracleViewNode;
import oracle.eclipse.tools.database.ui.explorer.virtual.OtherUsersFolder;
import oracle.eclipse.tools.database.ui.explorer.virtual.PackageBodyFolder;
import oracle.eclipse.tools.database.ui.explorer.virtual.PackageFolder;
import oracle.eclipse.tools.database.ui.explorer.virtual.PublicSynonymFolder;
import oracle.eclipse.tools.database.ui.explorer.virtual.RecycleBinFolder;
import oracle.eclipse.tools.database.ui.explorer.virtual.SynonymFolder;

import org.eclipse.core.runtime.Platform;
import org.eclipse.datatools.connectivity.sqm.core.ui.explorer.providers.content.virtual.VirtualNode;
import org.eclipse.datatools.modelbase.sql.constraints.CheckConstraint;
import org.eclipse.datatools.modelbase.sql.constraints.ForeignKey;
import org.eclipse.datatools.modelbase.sql.constraints.PrimaryKey;
import org.eclipse.datatools.modelbase.sql.constraints.UniqueConstraint;
import org.eclipse.datatools.modelbase.sql.schema.SQLObject;
import org.eclipse.datatools.modelbase.sql.tables.Column;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;

// label provider 
public class DBaasLabelProvider extends LabelProvider
{

	/**
	 * Created lazily by createImageRegistry() and filled once by initImages(); every lookup in
	 * getImage() relies on it being non-null.
	 */
	private ImageRegistry imageRegistry = null;

	/**
	 * Each constant is both the registry key and the load path, so put() in initImages() and get()
	 * in getImage() must use the same constant. Paths without a "[bundle-id]" prefix, such as this
	 * one, resolve inside this plug-in's own bundle. Adding an icon takes three steps: a constant,
	 * a put in initImages(), and a branch in getImage().
	 */
	private static final String IMG_COLUMN = "images/columns.gif";
	private static final String IMG_CONSTRAINT = "images/constraint.gif";
	/**
	 * The bracketed prefix names the bundle that holds the file; the rest of the string, starting
	 * with "/", is the path inside that bundle.
	 */
	private static final String IMG_DATABASE = "[oracle.eclipse.tools.cloud.ui]/images/database.png";
	private static final String IMG_DATABASE_LINK = "[oracle.eclipse.tools.database.ui]/icons/link.png";
	private static final String IMG_DATABASE_LINK_FOLDER = "[oracle.eclipse.tools.database.ui]/icons/links-folder.png";
	private static final String IMG_DIRECTORY = "[oracle.eclipse.tools.database.ui]/icons/directory.png";
	private static final String IMG_DIRECTORY_FOLDER = "[oracle.eclipse.tools.database.ui]/icons/directories-folder.png";
	private static final String IMG_FOLDER = "[oracle.eclipse.tools.cloud.ui]/images/folder.png";
	private static final String IMG_FOREIGN_KEY = "images/fk.gif";
	private static final String IMG_FUNCTION = "[oracle.eclipse.tools.database.ui]/icons/function.png";
	private static final String IMG_FUNCTION_FOLDER = "[oracle.eclipse.tools.database.ui]/icons/functions-folder.png";
	private static final String IMG_INDEX = "[oracle.eclipse.tools.database.ui]/icons/index.png";
	private static final String IMG_INDEX_FOLDER = "[oracle.eclipse.tools.database.ui]/icons/indexes-folder.png";
	private static final String IMG_PACKAGE = "[oracle.eclipse.tools.database.ui]/icons/package.png";
	private static final String IMG_PACKAGE_FOLDER = "[oracle.eclipse.tools.database.ui]/icons/packages-folder.png";
	private static final String IMG_PRIMARY_KEY = "images/primaryKey.gif";
	private static final String IMG_PROCEDURE = "[oracle.eclipse.tools.database.ui]/icons/procedure.png";
	private static final String IMG_PROCEDURE_FOLDER = "[oracle.eclipse.tools.database.ui]/icons/procedures-folder.png";
	private static final String IMG_PUBLIC_SYNONYM = "[oracle.eclipse.tools.database.ui]/icons/public-synonym.png";
	private static final String IMG_PUBLIC_SYNONYM_FOLDER = "[oracle.eclipse.tools.database.ui]/icons/public-synonyms-folder.png";
	private static final String IMG_RECYCLE_BIN = "[oracle.eclipse.tools.database.ui]/icons/recycle-bin.png";
	private static final String IMG_RECYCLE_BIN_FOLDER = "[oracle.eclipse.tools.database.ui]/icons/recycle-bin-folder.png";
	private static final String IMG_SCHEMA = "[oracle.eclipse.tools.database.ui]/icons/schema.png";
	private static final String IMG_SEQUENCE = "[oracle.eclipse.tools.database.ui]/icons/sequence.png";
	private static final String IMG_SEQUENCE_FOLDER = "[oracle.eclipse.tools.database.ui]/icons/sequences-folder.png";
	private static final String IMG_SYNONYM = "[oracle.eclipse.tools.database.ui]/icons/synonym.png";
	private static final String IMG_SYNONYM_FOLDER = "[oracle.eclipse.tools.database.ui]/icons/synonyms-folder.png";
	private static final String IMG_TABLE = "[oracle.eclipse.tools.database.ui]/icons/table.png";
	private static final String IMG_TABLE_FOLDER = "[oracle.eclipse.tools.database.ui]/icons/tables-folder.png";
	private static final String IMG_TRIGGER = "[oracle.eclipse.tools.database.ui]/icons/trigger.png";
	private static final String IMG_TYPE = "[oracle.eclipse.tools.database.ui]/icons/type.png";
	private static final String IMG_TYPE_FOLDER = "[oracle.eclipse.tools.database.ui]/icons/types-folder.png";
	private static final String IMG_USER = "[oracle.eclipse.tools.database.ui]/icons/user.png";
	private static final String IMG_USER_FOLDER = "[oracle.eclipse.tools.database.ui]/icons/users-folder.png";
	private static final String IMG_VIEW = "[oracle.eclipse.tools.database.ui]/icons/view.png";
	private static final String IMG_VIEW_FOLDER = "[oracle.eclipse.tools.database.ui]/icons/views-folder.png";

	public DBaasLabelProvider()
	{
		// The JFace base constructor runs before any image is loaded.
		super();
		// All 36 images are loaded here, at construction, rather than on first use. If no display
		// is reachable, the SWTError from createImageRegistry() comes out of this constructor.
		initImages();
	}

	@Override
	public void dispose()
	{
		// The registry disposes the images it holds. It is non-null here because the constructor
		// either filled it or threw.
		imageRegistry.dispose();
		super.dispose();
	}

	/**
	 * Ensures the registry exists. It prefers the calling thread's display, then the workbench
	 * display, and throws an SWTError when neither is available.
	 */
	protected void createImageRegistry()
	{

		// The null check makes repeated calls harmless: an existing registry is kept together with
		// its images.
		if (imageRegistry == null)
		{
			// Display.getCurrent() is non-null only on a thread that owns a display, which is
			// normally the UI thread.
			if (Display.getCurrent() != null)
			{
				imageRegistry = new ImageRegistry(Display.getCurrent());
			}
			else if (PlatformUI.isWorkbenchRunning())
			{
				// Off the UI thread, the registry is bound to the workbench's display, so its
				// images still belong to the display the tree is drawn on.
				imageRegistry = new ImageRegistry(PlatformUI.getWorkbench()
						.getDisplay());
			}
			else
			{
				// Reached when the caller is not a UI thread and no workbench is running. The
				// error propagates through initImages() to the constructor.
				throw new SWTError(SWT.ERROR_THREAD_INVALID_ACCESS);
			}
		}
	}

	private void initImages()
	{

		// The field starts out null and only the constructor calls this method, so the block runs
		// once per provider and fills an empty registry.
		if (imageRegistry == null)
		{
			// The registry must exist before the put() calls below, which would otherwise
			// dereference null.
			createImageRegistry();

			// The registry owns the images put into it and disposes them when this provider is
			// disposed.
			imageRegistry.put(IMG_COLUMN, this.createImage(IMG_COLUMN));
			imageRegistry.put(IMG_CONSTRAINT, this.createImage(IMG_CONSTRAINT));
			imageRegistry.put(IMG_DATABASE, this.createImage(IMG_DATABASE));
			imageRegistry.put(IMG_DATABASE_LINK, this.createImage(IMG_DATABASE_LINK));
			imageRegistry.put(IMG_DATABASE_LINK_FOLDER, this.createImage(IMG_DATABASE_LINK_FOLDER));
			imageRegistry.put(IMG_DIRECTORY, this.createImage(IMG_DIRECTORY));
			imageRegistry.put(IMG_DIRECTORY_FOLDER, this.createImage(IMG_DIRECTORY_FOLDER));
			imageRegistry.put(IMG_FOLDER, this.createImage(IMG_FOLDER));
			imageRegistry.put(IMG_FOREIGN_KEY, this.createImage(IMG_FOREIGN_KEY));
			imageRegistry.put(IMG_FUNCTION, this.createImage(IMG_FUNCTION));
			imageRegistry.put(IMG_FUNCTION_FOLDER, this.createImage(IMG_FUNCTION_FOLDER));
			imageRegistry.put(IMG_INDEX, this.createImage(IMG_INDEX));
			imageRegistry.put(IMG_INDEX_FOLDER, this.createImage(IMG_INDEX_FOLDER));
			imageRegistry.put(IMG_PACKAGE, this.createImage(IMG_PACKAGE));
			imageRegistry.put(IMG_PACKAGE_FOLDER, this.createImage(IMG_PACKAGE_FOLDER));
			imageRegistry.put(IMG_PRIMARY_KEY, this.createImage(IMG_PRIMARY_KEY));
			imageRegistry.put(IMG_PROCEDURE, this.createImage(IMG_PROCEDURE));
			imageRegistry.put(IMG_PROCEDURE_FOLDER, this.createImage(IMG_PROCEDURE_FOLDER));
			imageRegistry.put(IMG_PUBLIC_SYNONYM, this.createImage(IMG_PUBLIC_SYNONYM));
			imageRegistry.put(IMG_PUBLIC_SYNONYM_FOLDER, this.createImage(IMG_PUBLIC_SYNONYM_FOLDER));
			imageRegistry.put(IMG_RECYCLE_BIN, this.createImage(IMG_RECYCLE_BIN));
			imageRegistry.put(IMG_RECYCLE_BIN_FOLDER, this.createImage(IMG_RECYCLE_BIN_FOLDER));
			imageRegistry.put(IMG_SCHEMA, this.createImage(IMG_SCHEMA));
			imageRegistry.put(IMG_SEQUENCE, this.createImage(IMG_SEQUENCE));
			imageRegistry.put(IMG_SEQUENCE_FOLDER, this.createImage(IMG_SEQUENCE_FOLDER));
			imageRegistry.put(IMG_SYNONYM, this.createImage(IMG_SYNONYM));
			imageRegistry.put(IMG_SYNONYM_FOLDER, this.createImage(IMG_SYNONYM_FOLDER));
			imageRegistry.put(IMG_TABLE, this.createImage(IMG_TABLE));
			imageRegistry.put(IMG_TABLE_FOLDER, this.createImage(IMG_TABLE_FOLDER));
			imageRegistry.put(IMG_TRIGGER, this.createImage(IMG_TRIGGER));
			imageRegistry.put(IMG_TYPE, this.createImage(IMG_TYPE));
			imageRegistry.put(IMG_TYPE_FOLDER, this.createImage(IMG_TYPE_FOLDER));
			imageRegistry.put(IMG_USER, this.createImage(IMG_USER));
			imageRegistry.put(IMG_USER_FOLDER, this.createImage(IMG_USER_FOLDER));			
			imageRegistry.put(IMG_VIEW, this.createImage(IMG_VIEW));
			imageRegistry.put(IMG_VIEW_FOLDER, this.createImage(IMG_VIEW_FOLDER));
		}
	}

	// A "[bundle-id]" prefix loads the image from that bundle; otherwise from this plug-in
	private Image createImage(String path)
	{
		// Example: for IMG_DATABASE_LINK, '[' is at index 0 and ']' at index 33, because the
		// bundle id "oracle.eclipse.tools.database.ui" is 32 characters long.
		int index1 = path.indexOf('[');

		int index2 = path.indexOf(']');

		Bundle bundle = null;

		// Both brackets must be present. A path with only one bracket, or none, is looked up
		// unchanged in this plug-in's bundle.
		if (index1 != -1 && index2 != -1)
		{
			// Continuing the example, substring(1, 33) yields "oracle.eclipse.tools.database.ui".
			String bundleStr = path.substring(index1 + 1, index2);

			// substring(34) leaves "/icons/link.png" as the path inside that bundle.
			path = path.substring(index2 + 1);

			// The bundle is looked up by its symbolic name, so the named bundle must be installed
			// for the icon to load.
			bundle = Platform.getBundle(bundleStr);
		}
		else
		{
			// Unprefixed paths such as "images/columns.gif" are read from this plug-in's own
			// bundle.
			bundle = CloudDbaasUiPlugin.bundle();
		}

		// Bundle.getEntry() resolves the path against the bundle's own contents, not against its
		// classpath.
		URL url = bundle.getEntry(path);
		
		ImageDescriptor descriptor = ImageDescriptor.createFromURL(url);
		
		// Each call creates a new SWT image. Callers hand it to the registry so that it is
		// disposed with this provider.
		return descriptor.createImage();
	}

	/**
	 * The checks run in order and the first match wins, so a type must be tested before any
	 * broader type it extends. Elements of none of these types fall back to the JFace default,
	 * which uses toString().
	 */
	@Override
	public String getText(Object element)
	{

		if (element instanceof OracleDatabase)
		{
			OracleDatabase oracleDB = (OracleDatabase) element;

			return oracleDB.getName();
		}
		else if (element instanceof VirtualNode)
		{
			// Virtual folder nodes are not database objects, but they carry their own display
			// name.
			VirtualNode virtualNode = (VirtualNode) element;

			return virtualNode.getName();

		}
		else if (element instanceof OracleSchema)
		{
			OracleSchema oraSchema = (OracleSchema) element;

			return oraSchema.getName();
		}
		else if (element instanceof SQLObject)
		{
			// The catch-all for catalog objects such as tables, columns and constraints is the SQL
			// model name.
			return ((SQLObject) element).getName();
		}
		return super.getText(element);
	}

	/**
	 * A chain of instanceof checks in which the first match wins, so a subtype listed after its
	 * supertype would never get its own icon. Every key passed to get() is one of the constants
	 * stored by initImages(), so matching branches return a loaded image.
	 */
	public Image getImage(Object element)
	{
		if (element instanceof OracleDatabase)
		{
			return imageRegistry.get(IMG_DATABASE);			
		}
		else if (element instanceof OracleSchemaNode)
		{
			// The schema container node gets the generic folder icon, not a type-specific one.
			return imageRegistry.get(IMG_FOLDER);
		}
		else if (element instanceof OracleOtherUser)
		{
			// OracleOtherUser is tested before OracleSchema, so such elements show the user icon
			// even if they are also schemas.
			return imageRegistry.get(IMG_USER);
		}
		else if (element instanceof OracleSchema)
		{
			return imageRegistry.get(IMG_SCHEMA);
		}
		else if (element instanceof OracleTableNode)
		{
			return imageRegistry.get(IMG_TABLE_FOLDER);
		}
		else if (element instanceof OracleViewNode)
		{
			return imageRegistry.get(IMG_VIEW_FOLDER);
		}
		else if (element instanceof PackageFolder)
		{
			return imageRegistry.get(IMG_PACKAGE_FOLDER);
		}
		else if (element instanceof OracleTableNode)
		{
			return imageRegistry.get(IMG_TABLE_FOLDER);
		}
		else if (element instanceof OracleStoredProcedureNode)
		{
			return imageRegistry.get(IMG_PROCEDURE_FOLDER);
		}
		else if (element instanceof OracleUDFNode)
		{
			return imageRegistry.get(IMG_FUNCTION_FOLDER);
		}
		else if (element instanceof OracleUDTNode)
		{
			return imageRegistry.get(IMG_TYPE_FOLDER);
		}
		else if (element instanceof OracleSequenceNode)
		{
			return imageRegistry.get(IMG_SEQUENCE_FOLDER);
		}
		else if (element instanceof MaterializedViewFolder)
		{
			return imageRegistry.get(IMG_VIEW_FOLDER); // Uses the views folder
														// image as there is no
														// specific image for
														// Materialized views.
		}
		else if (element instanceof SynonymFolder)
		{
			return imageRegistry.get(IMG_SYNONYM_FOLDER);
		}
		else if (element instanceof PublicSynonymFolder)
		{
			return imageRegistry.get(IMG_PUBLIC_SYNONYM_FOLDER);
		}
		else if (element instanceof DatabaseLinkFolder)
		{
			return imageRegistry.get(IMG_DATABASE_LINK_FOLDER);
		}
		else if (element instanceof DirectoryFolder)
		{
			return imageRegistry.get(IMG_DIRECTORY_FOLDER);
		}
		else if (element instanceof RecycleBinFolder)
		{
			return imageRegistry.get(IMG_RECYCLE_BIN_FOLDER);
		}
		else if (element instanceof OtherUsersFolder)
		{
			return imageRegistry.get(IMG_USER_FOLDER);
		}
		else if (element instanceof OracleTable)
		{
			return imageRegistry.get(IMG_TABLE);
		}
		else if (element instanceof OracleView)
		{
			return imageRegistry.get(IMG_VIEW);
		}
		else if (element instanceof OraclePackage)
		{
			return imageRegistry.get(IMG_PACKAGE);
		}
		else if (element instanceof OracleProcedure)
		{
			return imageRegistry.get(IMG_PROCEDURE);
		}
		else if (element instanceof OracleFunction)
		{
			return imageRegistry.get(IMG_FUNCTION);
		}
		else if (element instanceof OracleComposedType)
		{
			return imageRegistry.get(IMG_TYPE);
		}
		else if (element instanceof OracleSequence)
		{
			return imageRegistry.get(IMG_SEQUENCE);
		}
		else if (element instanceof OracleMaterializedView)
		{
			return imageRegistry.get(IMG_VIEW); // Uses the View Image -- No
												// specific Image for
												// MaterializedViews
		}
		else if (element instanceof OracleSynonym)
		{
			return imageRegistry.get(IMG_SYNONYM);
		}
		else if (element instanceof OraclePublicSynonym)
		{
			return imageRegistry.get(IMG_PUBLIC_SYNONYM);
		}
		else if (element instanceof OracleDatabaseLink)
		{
			return imageRegistry.get(IMG_DATABASE_LINK);
		}
		else if (element instanceof OracleDirectory)
		{
			return imageRegistry.get(IMG_DIRECTORY);
		}
		else if (element instanceof OracleRecycleBinObject)
		{
			return imageRegistry.get(IMG_RECYCLE_BIN);
		}		
		else if (element instanceof OracleIndexNode)
		{
			// Index folder nodes are tested before individual indexes. Each gets its own icon.
			return imageRegistry.get(IMG_INDEX_FOLDER);
		}
		else if (element instanceof OracleIndex)
		{
			return imageRegistry.get(IMG_INDEX);
		}
		else if (element instanceof OracleTriggerNode || element instanceof OracleColumnNode
				|| element instanceof OracleConstraintNode)
		{
			return imageRegistry.get(IMG_FOLDER);
		}
		else if (element instanceof OracleTrigger)
		{
			return imageRegistry.get(IMG_TRIGGER);
		}
		else if (element instanceof Column)
		{
			return imageRegistry.get(IMG_COLUMN);
		}
		else if (element instanceof PrimaryKey)
		{
			return imageRegistry.get(IMG_PRIMARY_KEY);
		}
		else if (element instanceof ForeignKey)
		{
			return imageRegistry.get(IMG_FOREIGN_KEY);
		}
		else if (element instanceof CheckConstraint || element instanceof UniqueConstraint)
		{
			return imageRegistry.get(IMG_CONSTRAINT);
		}
		else if (element instanceof PackageBodyFolder)
		{
			// A package-body folder shows the package icon, not the packages-folder icon.
			return imageRegistry.get(IMG_PACKAGE);
		}
		else if (element instanceof OraPackageFunc)
		{
			// Functions and procedures declared inside packages reuse the standalone function and
			// procedure icons.
			return imageRegistry.get(IMG_FUNCTION);
		}
		else if (element instanceof OraPackageProc)
		{
			return imageRegistry.get(IMG_PROCEDURE);
		}

		// Elements of any other type are drawn without an icon.
		return null;
	}

}
