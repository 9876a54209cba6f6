/*
 * Builds the children of a navigator tree of cloud database services and loads each level's remote
 * data lazily. getChildren dispatches on the parent element's type. For a branch backed by remote
 * data, it attaches one shared listener and records the data object. It then either starts a fetch
 * and shows a placeholder node, or returns the fetched content. The listener is created on the
 * first getChildren call; on a content or fetch-failed event it finds the tree element to refresh
 * and queues viewer.refresh on the UI thread. The listener and the table-level branches read the
 * viewer stored by inputChanged, and dispose detaches the listener again.
 */
package oracle.eclipse.tools.cloud.dbaas.ui;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.eclipse.tools.cloud.db.DBaasDatabaseLinks;
import oracle.eclipse.tools.cloud.db.DBaasDirectories;
import oracle.eclipse.tools.cloud.db.DBaasMaterializedViews;
import oracle.eclipse.tools.cloud.db.DBaasOracleColumns;
import oracle.eclipse.tools.cloud.db.DBaasOracleConstraints;
import oracle.eclipse.tools.cloud.db.DBaasOracleDatabase;
import oracle.eclipse.tools.cloud.db.DBaasOracleFunctions;
import oracle.eclipse.tools.cloud.db.DBaasOracleIndexes;
import oracle.eclipse.tools.cloud.db.DBaasOracleSequences;
import oracle.eclipse.tools.cloud.db.DBaasOracleTables;
import oracle.eclipse.tools.cloud.db.DBaasOracleTriggers;
import oracle.eclipse.tools.cloud.db.DBaasOracleTypes;
import oracle.eclipse.tools.cloud.db.DBaasOracleViews;
import oracle.eclipse.tools.cloud.db.DBaasOtherUsers;
import oracle.eclipse.tools.cloud.db.DBaasPackages;
import oracle.eclipse.tools.cloud.db.DBaasPublicSynonyms;
import oracle.eclipse.tools.cloud.db.DBaasRecycleBinObjs;
import oracle.eclipse.tools.cloud.db.DBaasServiceDesc;
import oracle.eclipse.tools.cloud.db.DBaasStoredProcedures;
import oracle.eclipse.tools.cloud.db.DBaasSynonyms;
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
import oracle.eclipse.tools.database.connectivity.catalog.OracleView;
import oracle.eclipse.tools.database.modelbase.db.OraPackage;
import oracle.eclipse.tools.database.ui.DBToolsUiMessages;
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
import oracle.eclipse.tools.weblogic.fetch.FetchFailedNode;
import oracle.eclipse.tools.weblogic.fetch.FetchingRemoteDataNode;
import oracle.eclipse.tools.weblogic.fetch.RemoteData;

import org.eclipse.datatools.connectivity.IConnectionProfile;
import org.eclipse.datatools.connectivity.sqm.core.ui.explorer.virtual.IVirtualNode;
import org.eclipse.datatools.modelbase.sql.constraints.Constraint;
import org.eclipse.datatools.modelbase.sql.tables.Column;
import org.eclipse.datatools.modelbase.sql.tables.Table;
import org.eclipse.datatools.modelbase.sql.tables.Trigger;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.sapphire.FilteredListener;
import org.eclipse.sapphire.Listener;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.navigator.CommonViewer;

public class DBaasContentProvider implements ITreeContentProvider 
{
    /**
     * Set by inputChanged and read in two places: by the listener to refresh nodes, and by the
     * column, trigger, index and constraint branches to find the owning service.
     */
    private CommonViewer viewer;
    /**
     * One listener shared by every remote data object. It is null until the first getChildren call
     * and is reset to null by dispose.
     */
    private Listener remoteDataListener;
    /**
     * Every remote data object the listener has been attached to, kept so dispose can detach from
     * each one. Expanding the same branch twice adds an equal object again, which the set holds
     * only once.
     */
    private Set<RemoteData<?>> remoteDataSet = new HashSet<>();

    /**
     * Does nothing if no listener was ever created. Otherwise it detaches the listener from each
     * recorded data object that is still live, then drops the listener so a later getChildren
     * builds a new one.
     */
    @Override
    public void dispose() 
    {
	if ( remoteDataListener != null )
	{
	    for ( RemoteData<?> rmd : remoteDataSet )
	    {
		// A data object that is already disposed is skipped rather than detached.
		if ( !rmd.disposed() )
		{
		    rmd.detach( remoteDataListener );
		}
	    }
	    // Clearing the field makes initRemoteListener create a fresh listener on the next
	    // expansion.
	    remoteDataListener = null;
	}
    }

    /**
     * Only the viewer is kept; both inputs are ignored. The cast requires a CommonViewer, and any
     * other viewer type raises ClassCastException.
     */
    @Override
    public void inputChanged( Viewer viewer, Object oldInput, Object newInput )
    {
	this.viewer = ( CommonViewer ) viewer;
    }
    
    /**
     * Returns null for every input, so this provider yields no top-level elements of its own.
     */
    public Object [] getElements( Object inputElement )
    {
	return null;
    }
    
    /**
     * The first matching instanceof branch decides the result, and a parent of any unlisted type
     * gets null. A remote-backed branch returns either its fetched content or a single
     * FetchingRemoteDataNode while the fetch runs. The listener's later refresh calls this method
     * again for the same parent, and that second call returns the real children.
     */
    public Object [] getChildren( Object parentElement )
    {	
	// Must come before any attach below; otherwise the first expansion would attach a null
	// listener.
	initRemoteListener();
	
	if ( parentElement instanceof DBaasServiceDesc ) 
	{	    
	    DBaasServiceDesc dbService = ( DBaasServiceDesc ) parentElement;
	    
	    // A deactivated service shows no children and starts no fetch and no credential prompt.
	    if ( !dbService.isActivated() ) 
	    {
		return new Object[ 0 ];
	    }
	    
	    DBaasOracleDatabase dbaasDB = dbService.getOracleDatabase();
	    // The listener is attached before availability is checked, so the fetch started below
	    // reports back to it.
	    dbaasDB.attach( remoteDataListener );
	    remoteDataSet.add( dbaasDB );
	    
	    // A null user name or password means the credentials have not been entered yet.
	    String username = dbService.getDbaasConfig().getUserName().content();
	    String passwd = dbService.getDbaasConfig().getPassword().content();
	    
	    // A failed fetch shows the failure node only when both credentials are set. With either
	    // one missing, control falls through to the prompt below so the user can supply them.
	    if ( dbaasDB.fetchFailed() && ( username != null && passwd != null ) )
	    {
		return new Object[] { FetchFailedNode.INSTANCE };
	    }
	    
	    // When the database content is not yet loaded, the user is prompted for credentials if
	    // needed, a fetch starts, and a placeholder shows. When the fetch finishes, the listener
	    // refreshes the service node returned by getDBService, which reruns this branch.
	    if ( !dbaasDB.available() ) 
	    {
		if ( username == null || passwd == null )
		{
		    //get the username/password from users
		    DBCredentialWizard wiz = new DBCredentialWizard( dbService );
		    // The wizard dialog blocks until the user closes it. It is parented to the active
		    // shell of the default display.
		    WizardDialog dlg = new WizardDialog( Display.getDefault().getActiveShell(), wiz );
		    // Any result other than OK, such as cancel, deactivates the service. Later expansions
		    // then stop at the activation check without prompting again.
		    if ( dlg.open() != Dialog.OK )
		    {
			dbService.setActivated( false );
			return new Object[ 0 ];
		    }
		}
		
		// The fetch is asynchronous as far as this method is concerned: the placeholder is
		// returned at once, and the refresh arrives through the listener.
		dbaasDB.fetch( true );		
		return new Object[] { FetchingRemoteDataNode.INSTANCE };
	    } 
	    else 
	    {
		// A disconnected profile shows no schemas.
		if ( dbaasDB.getConnectionProfile().getConnectionState() == IConnectionProfile.DISCONNECTED_STATE )
		{
		    return new Object[ 0 ];
		}
		
		// Once loaded, the database's schemas become the service's children. An empty list yields
		// an empty array.
		OracleDatabase oracleDB = dbaasDB.content();
		List schemas = oracleDB.getSchemas();
		if ( schemas.isEmpty() )
		{
		    return new Object [ 0 ];
		}
		return schemas.toArray( new Object[ schemas.size() ] );
	    }
	}
	else if ( parentElement instanceof OracleSchema ) 
	{	    
	    // Schema children, the object-type folders, are built by the shared utility, not fetched
	    // here.
	    return DBaasCommonNavigatorUtils.getSchemaChildren( ( OracleSchema )parentElement );
	}
	else if ( parentElement instanceof DBaasOracleTableFolder ) 
	{	    
	    DBaasOracleTableFolder dbaasTableNode = ( DBaasOracleTableFolder ) parentElement;
	    DBaasOracleTables dbaasTables = dbaasTableNode.getOracleTables();
	    // Attaching and recording the tables lets their fetch events refresh the folder and lets
	    // dispose detach later.
	    dbaasTables.attach( remoteDataListener );
	    remoteDataSet.add( dbaasTables );
	    
	    // For a table folder whose tables are not loaded, a fetch starts and one placeholder
	    // shows. The listener then refreshes the tables' container, and this branch returns the
	    // loaded OracleTable list.
	    if ( !dbaasTables.available() ) 
	    {
		dbaasTables.fetch( true, null );
		return new Object[] { FetchingRemoteDataNode.INSTANCE };
	    } 
	    else 
	    {
		List<OracleTable> oracleTables = dbaasTables.content();
		return oracleTables.toArray( new Object[ oracleTables.size() ] );
	    }
	}
	else if ( parentElement instanceof DBaasOracleViewFolder ) 
	{	    
	    DBaasOracleViewFolder dbaasViewNode = ( DBaasOracleViewFolder ) parentElement;
	    DBaasOracleViews dbaasViews = dbaasViewNode.getOracleViews();
	    // Follows the same attach, record, then fetch-or-return steps as the table folder. The
	    // views' container is what the listener refreshes.
	    dbaasViews.attach( remoteDataListener );
	    remoteDataSet.add( dbaasViews );
	    
	    if ( !dbaasViews.available() ) 
	    {
		dbaasViews.fetch( true, null );
		return new Object[] { FetchingRemoteDataNode.INSTANCE };
	    } 
	    else 
	    {
		List<OracleView> oracleViews = dbaasViews.content();
		return oracleViews.toArray( new Object[ oracleViews.size() ] );
	    }
	}
	else if ( parentElement instanceof DBaasPackageFolder ) 
	{	    
	    DBaasPackageFolder packageFolder = ( DBaasPackageFolder ) parentElement;
	    DBaasPackages packages = packageFolder.getPackages();
	    // Packages load like tables. Each returned package is later expanded through the
	    // OraPackage branch.
	    packages.attach( remoteDataListener );
	    remoteDataSet.add( packages );
	    
	    if ( !packages.available() ) 
	    {
		packages.fetch( true, null );
		return new Object[] { FetchingRemoteDataNode.INSTANCE };
	    } 
	    else 
	    {
		List<OraclePackage> oraclePackages = packages.content();
		return oraclePackages.toArray( new Object[ oraclePackages.size() ] );
	    }
	}
	else if ( parentElement instanceof DBaasMaterializedViewFolder ) 
	{	    
	    DBaasMaterializedViewFolder viewFolder = ( DBaasMaterializedViewFolder ) parentElement;
	    DBaasMaterializedViews views = viewFolder.getMaterializedViews();
	    // Materialized views follow the same lazy fetch, and their container is refreshed when
	    // they arrive.
	    views.attach( remoteDataListener );
	    remoteDataSet.add( views );
	    
	    if ( !views.available() ) 
	    {
		views.fetch( true, null );
		return new Object[] { FetchingRemoteDataNode.INSTANCE };
	    } 
	    else 
	    {
		List<OracleMaterializedView> oracleViews = views.content();
		return oracleViews.toArray( new Object[ oracleViews.size() ] );
	    }
	}
	else if ( parentElement instanceof DBaasRecycleBinFolder ) 
	{	    
	    DBaasRecycleBinFolder binFolder = ( DBaasRecycleBinFolder ) parentElement;
	    DBaasRecycleBinObjs binObjs = binFolder.getRecycleBinObjects();
	    // Recycle bin objects load lazily; a fetch failure also triggers a refresh of the folder
	    // through the listener.
	    binObjs.attach( remoteDataListener );
	    remoteDataSet.add( binObjs );
	    
	    if ( !binObjs.available() ) 
	    {
		binObjs.fetch( true, null );
		return new Object[] { FetchingRemoteDataNode.INSTANCE };
	    } 
	    else 
	    {
		List<OracleRecycleBinObject> oracleBinObjs = binObjs.content();
		return oracleBinObjs.toArray( new Object[ oracleBinObjs.size() ] );
	    }
	}
	else if ( parentElement instanceof DBaasLinkFolder ) 
	{	    
	    DBaasLinkFolder linkFolder = ( DBaasLinkFolder ) parentElement;
	    DBaasDatabaseLinks links = linkFolder.getDatabaseLinks();
	    // Database links are fetched on first expansion, and the placeholder stays until the
	    // listener's refresh.
	    links.attach( remoteDataListener );
	    remoteDataSet.add( links );
	    
	    if ( !links.available() ) 
	    {
		links.fetch( true, null );
		return new Object[] { FetchingRemoteDataNode.INSTANCE };
	    } 
	    else 
	    {
		List<OracleDatabaseLink> oracleLinks = links.content();
		return oracleLinks.toArray( new Object[ oracleLinks.size() ] );
	    }
	}
	else if ( parentElement instanceof OraPackage )
	{
	    OraPackage owningPackage = (OraPackage) parentElement;
	    // Package members are read from the in-memory model, with no remote fetch. The
	    // specification's declarations are always listed.
	    Object[] specModules = owningPackage.getSpecification().getDeclarations().toArray();
	    
	    // The cast requires the element to also be an OraclePackage.
	    if(((OraclePackage)owningPackage).hasPackageBody())
	    {
		// create and return dummy package body folder 
		Object[] all = new Object[specModules.length + 1];
		// The package is passed as the folder's parent, which the PackageBodyFolder branch reads
		// back.
		all[0] = new PackageBodyFolder(DBToolsUiMessages.PACKAGES_BODY_FOLDER,
			DBToolsUiMessages.PACKAGES_BODY_FOLDER, parentElement);
		System.arraycopy(specModules, 0, all, 1, specModules.length);
		
		return all;
	    }
	    else
	    {
		return specModules;
	    }
	}
	else if ( parentElement instanceof PackageBodyFolder )
	{
	    // The folder's parent is the package given to it when it was created, so its children are
	    // that package's body declarations.
	    OraPackage owningPackage = (OraPackage)(((IVirtualNode) parentElement).getParent());
	    return owningPackage.getBody().getDeclarations().toArray();
	}
	else if ( parentElement instanceof DBaasSynonymFolder ) 
	{	    
	    DBaasSynonymFolder synFolder = ( DBaasSynonymFolder ) parentElement;
	    DBaasSynonyms synonyms = synFolder.getSynonyms();
	    // Private synonyms load lazily, like the other folders.
	    synonyms.attach( remoteDataListener );
	    remoteDataSet.add( synonyms );
	    
	    if ( !synonyms.available() ) 
	    {
		synonyms.fetch( true, null );
		return new Object[] { FetchingRemoteDataNode.INSTANCE };
	    } 
	    else 
	    {
		List<OracleSynonym> oracleSyns = synonyms.content();
		return oracleSyns.toArray( new Object[ oracleSyns.size() ] );
	    }
	}
	else if ( parentElement instanceof DBaasPublicSynonymFolder ) 
	{	    
	    DBaasPublicSynonymFolder synFolder = ( DBaasPublicSynonymFolder ) parentElement;
	    DBaasPublicSynonyms synonyms = synFolder.getPublicSynonyms();
	    // Public synonyms use their own remote data object and container, separate from the
	    // private synonyms above.
	    synonyms.attach( remoteDataListener );
	    remoteDataSet.add( synonyms );
	    
	    if ( !synonyms.available() ) 
	    {
		synonyms.fetch( true, null );
		return new Object[] { FetchingRemoteDataNode.INSTANCE };
	    } 
	    else 
	    {
		List<OraclePublicSynonym> oracleSyns = synonyms.content();
		return oracleSyns.toArray( new Object[ oracleSyns.size() ] );
	    }
	}
	else if ( parentElement instanceof DBaasOtherUsersFolder ) 
	{	    
	    DBaasOtherUsersFolder otherUsersFolder = ( DBaasOtherUsersFolder ) parentElement;
	    DBaasOtherUsers otherUsers = otherUsersFolder.getOtherUsers();
	    // Other users are fetched lazily. Each returned user is expanded later through the
	    // OracleOtherUser branch.
	    otherUsers.attach( remoteDataListener );
	    remoteDataSet.add( otherUsers );
	    
	    if ( !otherUsers.available() ) 
	    {
		otherUsers.fetch( true, null );
		return new Object[] { FetchingRemoteDataNode.INSTANCE };
	    } 
	    else 
	    {
		List<OracleOtherUser> oracleUsers = otherUsers.content();
		return oracleUsers.toArray( new Object[ oracleUsers.size() ] );
	    }
	}
	else if ( parentElement instanceof DBaasDirectoryFolder ) 
	{	    
	    DBaasDirectoryFolder dirFolder = ( DBaasDirectoryFolder ) parentElement;
	    DBaasDirectories dirs = dirFolder.getDirectories();
	    // Directories follow the same fetch-or-content pattern.
	    dirs.attach( remoteDataListener );
	    remoteDataSet.add( dirs );
	    
	    if ( !dirs.available() ) 
	    {
		dirs.fetch( true, null );
		return new Object[] { FetchingRemoteDataNode.INSTANCE };
	    } 
	    else 
	    {
		List<OracleDirectory> oracleDirs = dirs.content();
		return oracleDirs.toArray( new Object[ oracleDirs.size() ] );
	    }
	}
	else if ( parentElement instanceof DBaasProcedureFolder ) 
	{	    
	    DBaasProcedureFolder procFolder = ( DBaasProcedureFolder ) parentElement;
	    DBaasStoredProcedures procs = procFolder.getStoredProcedures();
	    // Stored procedures are fetched on first expansion of the procedure folder.
	    procs.attach( remoteDataListener );
	    remoteDataSet.add( procs );
	    
	    if ( !procs.available() ) 
	    {
		procs.fetch( true, null );
		return new Object[] { FetchingRemoteDataNode.INSTANCE };
	    } 
	    else 
	    {
		List<OracleProcedure> oracleProcs = procs.content();
		return oracleProcs.toArray( new Object[ oracleProcs.size() ] );
	    }
	}
	else if ( parentElement instanceof DBaasFunctionFolder ) 
	{	    
	    DBaasFunctionFolder funcFolder = ( DBaasFunctionFolder ) parentElement;
	    DBaasOracleFunctions funcs = funcFolder.getFunctions();
	    // Functions load lazily; the listener refreshes their container on content or failure.
	    funcs.attach( remoteDataListener );
	    remoteDataSet.add( funcs );
	    
	    if ( !funcs.available() ) 
	    {
		funcs.fetch( true, null );
		return new Object[] { FetchingRemoteDataNode.INSTANCE };
	    } 
	    else 
	    {
		List<OracleFunction> oracleFuncs = funcs.content();
		return oracleFuncs.toArray( new Object[ oracleFuncs.size() ] );
	    }
	}
	else if ( parentElement instanceof DBaasSequenceFolder ) 
	{	    
	    DBaasSequenceFolder seqFolder = ( DBaasSequenceFolder ) parentElement;
	    DBaasOracleSequences seqs = seqFolder.getSequences();
	    // Sequences follow the same attach, record and fetch steps.
	    seqs.attach( remoteDataListener );
	    remoteDataSet.add( seqs );
	    
	    if ( !seqs.available() ) 
	    {
		seqs.fetch( true, null );
		return new Object[] { FetchingRemoteDataNode.INSTANCE };
	    } 
	    else 
	    {
		List<OracleSequence> oracleSeqs = seqs.content();
		return oracleSeqs.toArray( new Object[ oracleSeqs.size() ] );
	    }
	}
	else if ( parentElement instanceof DBaasOracleUDTFolder ) 
	{	    
	    DBaasOracleUDTFolder typeFolder = ( DBaasOracleUDTFolder ) parentElement;
	    DBaasOracleTypes types = typeFolder.getOracleTypes();
	    // User-defined types are fetched as OracleComposedType elements.
	    types.attach( remoteDataListener );
	    remoteDataSet.add( types );
	    
	    if ( !types.available() ) 
	    {
		types.fetch( true, null );
		return new Object[] { FetchingRemoteDataNode.INSTANCE };
	    } 
	    else 
	    {
		List<OracleComposedType> oracleTypes = types.content();
		return oracleTypes.toArray( new Object[ oracleTypes.size() ] );
	    }
	}
	else if ( parentElement instanceof OracleOtherUser ) 
	{
	    // Another user's node is cast to a schema and gets the same folder children as a schema.
	    return DBaasCommonNavigatorUtils.getSchemaChildren( ( OracleSchema )parentElement );
	}
	else if ( parentElement instanceof OracleTable ) 
	{
	    // Table children, the column, trigger, index and constraint nodes, come from the shared
	    // utility.
	    return DBaasCommonNavigatorUtils.getTableChildren( ( OracleTable )parentElement );
	}
	else if ( parentElement instanceof OracleColumnNode )
	{
	    OracleColumnNode columnFolder = (OracleColumnNode) parentElement;
	    // The column node's parent must be a Table, or the cast fails.
	    Table table = (Table) columnFolder.getParent();
	    // Column data is obtained per table from the database of the service this node is under.
	    // Its container is set to this column node so that the listener refreshes this node when
	    // the columns arrive.
	    DBaasOracleColumns columns = DBaasCommonNavigatorUtils.getDBaasService( viewer, parentElement ).getOracleDatabase().getOracleColumns( table );
	    columns.setContainer( parentElement );
	    columns.attach( remoteDataListener );
	    remoteDataSet.add( columns );
	    
	    if ( !columns.available() ) 
	    {
		columns.fetch( true, null );
		return new Object[] { FetchingRemoteDataNode.INSTANCE };
	    } 
	    else 
	    {
		List<Column> dbcolumns = columns.content();
		return dbcolumns.toArray( new Object[ dbcolumns.size() ] );
	    }
	}
	else if ( parentElement instanceof OracleTriggerNode )
	{
	    OracleTriggerNode triggerFolder = (OracleTriggerNode) parentElement;
	    Table table = (Table) triggerFolder.getParent();
	    // Triggers are looked up per table through the owning service's database, like columns.
	    // Their container is this trigger node, so that node is the one refreshed.
	    DBaasOracleTriggers triggers = DBaasCommonNavigatorUtils.getDBaasService( viewer, parentElement ).getOracleDatabase().getOracleTriggers( table );
	    triggers.setContainer( parentElement );
	    triggers.attach( remoteDataListener );
	    remoteDataSet.add( triggers );
	    
	    if ( !triggers.available() ) 
	    {
		triggers.fetch( true, null );
		return new Object[] { FetchingRemoteDataNode.INSTANCE };
	    } 
	    else 
	    {
		List<Trigger> oracleTriggers = triggers.content();
		return oracleTriggers.toArray( new Object[ oracleTriggers.size() ] );
	    }
	}
	else if ( parentElement instanceof OracleIndexNode )
	{
	    OracleIndexNode indexFolder = (OracleIndexNode) parentElement;
	    // Unlike the column and trigger branches, the parent here must be an OracleTable, not just
	    // a Table.
	    OracleTable table = ( OracleTable ) indexFolder.getParent();
	    DBaasOracleIndexes indexes = DBaasCommonNavigatorUtils.getDBaasService( viewer, parentElement ).getOracleDatabase().getOracleIndexes( table );
	    indexes.setContainer( parentElement );
	    indexes.attach( remoteDataListener );
	    remoteDataSet.add( indexes );
	    
	    if ( !indexes.available() ) 
	    {
		indexes.fetch( true, null );
		return new Object[] { FetchingRemoteDataNode.INSTANCE };
	    } 
	    else 
	    {
		List<OracleIndex> oracleIndexes = indexes.content();
		return oracleIndexes.toArray( new Object[ oracleIndexes.size() ] );
	    }
	}
	else if ( parentElement instanceof OracleConstraintNode )
	{
	    OracleConstraintNode constraintFolder = (OracleConstraintNode) parentElement;
	    OracleTable table = ( OracleTable ) constraintFolder.getParent();
	    DBaasOracleConstraints constraints = DBaasCommonNavigatorUtils.getDBaasService( viewer, parentElement ).getOracleDatabase().getOracleConstraints( table );
	    // The container is the constraint node itself, the same object as parentElement, so the
	    // listener refreshes that node.
	    constraints.setContainer( constraintFolder );
	    constraints.attach( remoteDataListener );
	    remoteDataSet.add( constraints );
	    
	    if ( !constraints.available() ) 
	    {
		constraints.fetch( true, null );
		return new Object[] { FetchingRemoteDataNode.INSTANCE };
	    } 
	    else 
	    {
		List<Constraint> oracleConstraints = constraints.content();
		return oracleConstraints.toArray( new Object[ oracleConstraints.size() ] );
	    }
	}
	else if ( ( parentElement instanceof OracleView ) || ( parentElement instanceof OracleMaterializedView ) )
	{
	    // Views and materialized views are both cast to Table to obtain their child nodes.
	    return DBaasCommonNavigatorUtils.getViewNodeChildren( ( Table ) parentElement );
	}
		
	// An element of any type not handled above gets null as its children.
	return null;
    }
    
    /**
     * The parent of a service is its connection, and a virtual node reports its own parent. Every
     * other element, including schemas and tables, yields null.
     */
    public Object getParent( Object element )
    {
	if ( element instanceof DBaasServiceDesc ) 
	{
	    DBaasServiceDesc service = ( DBaasServiceDesc ) element;
	    return service.connection();
	}
	else if ( element instanceof IVirtualNode )
	{
	    return ( ( IVirtualNode )element ).getParent();
	}
	
	return null;
    }
    
    /**
     * Decides by type alone without fetching anything, so expand arrows appear before remote data
     * is loaded. An expanded node may therefore turn out to have no children. Any type not in the
     * list returns false.
     */
    public boolean hasChildren( Object element )
    {
	if ( ( element instanceof OracleDatabase )                  ||
	     ( element instanceof OracleSchemaNode )                ||
	     ( element instanceof OracleSchema )                    ||
	     ( element instanceof OracleTableNode )                 ||
	     ( element instanceof OracleViewNode )                  ||
	     ( element instanceof PackageFolder )                   ||
	     ( element instanceof OraPackage )                         ||
	     ( element instanceof PackageBodyFolder )               ||
	     ( element instanceof OracleStoredProcedureNode )       ||
	     ( element instanceof OracleUDFNode )                   ||
	     ( element instanceof OracleUDTNode )                   ||
	     ( element instanceof OracleSequenceNode )              ||
	     ( element instanceof MaterializedViewFolder )          ||
	     ( element instanceof SynonymFolder )                   ||
	     ( element instanceof PublicSynonymFolder )             ||
	     ( element instanceof DatabaseLinkFolder )              ||
	     ( element instanceof DirectoryFolder )                 ||
	     ( element instanceof RecycleBinFolder )                ||
	     ( element instanceof OtherUsersFolder )                ||
	     ( element instanceof OracleTable )                     ||
	     ( element instanceof OracleView )                      ||
	     ( element instanceof OracleMaterializedView )          ||
	     ( element instanceof OracleColumnNode )                ||
	     ( element instanceof OracleTriggerNode )               ||
	     ( element instanceof OracleIndexNode )                 ||
	     ( element instanceof OracleConstraintNode ) )
	{
	    return true;
	}

	return false;
    }
    
    /**
     * Builds the shared listener on the first call; later calls return at once. The listener must
     * exist before getChildren attaches it.
     */
    private void initRemoteListener() 
    {
	if ( remoteDataListener != null ) 
	{
	    return;
	}

	// handleTypedEvent receives only events of type RemoteData.Event.
	remoteDataListener = new FilteredListener<RemoteData.Event>() 
	{
	    @Override
	    protected void handleTypedEvent( RemoteData.Event event ) 
	    {
		// Only arriving content and failed fetches cause a refresh; all other remote data events
		// are ignored. Refreshing on failure lets the service node show the failure node.
		if ( event instanceof RemoteData.ContentEvent ||
		     event instanceof RemoteData.FetchFailedEvent )
		{
		    Object parent;
		    // Database events refresh the service node. Every other known data object refreshes
		    // its container, which for columns, triggers, indexes and constraints is the node set
		    // in getChildren.
		    if ( event.data() instanceof DBaasOracleDatabase )
		    {
			DBaasOracleDatabase dbaasDB = ( DBaasOracleDatabase ) event.data();
			parent = dbaasDB.getDBService();
		    }
		    else if ( event.data() instanceof DBaasOracleTables )
		    {
			DBaasOracleTables oracleTables = ( DBaasOracleTables ) event.data();
			parent = oracleTables.container();
		    }
		    else if ( event.data() instanceof DBaasOracleViews )
		    {
			DBaasOracleViews oracleViews = ( DBaasOracleViews ) event.data();
			parent = oracleViews.container();
		    }
		    else if ( event.data() instanceof DBaasPackages )
		    {
			DBaasPackages oraPkgs = ( DBaasPackages ) event.data();
			parent = oraPkgs.container();
		    }
		    else if ( event.data() instanceof DBaasMaterializedViews )
		    {
			DBaasMaterializedViews oracleViews = ( DBaasMaterializedViews ) event.data();
			parent = oracleViews.container();
		    }
		    else if ( event.data() instanceof DBaasRecycleBinObjs )
		    {
			DBaasRecycleBinObjs oracleBinObjs = ( DBaasRecycleBinObjs ) event.data();
			parent = oracleBinObjs.container();
		    }
		    else if ( event.data() instanceof DBaasDatabaseLinks )
		    {
			DBaasDatabaseLinks oraLinks = ( DBaasDatabaseLinks ) event.data();
			parent = oraLinks.container();
		    }
		    else if ( event.data() instanceof DBaasSynonyms )
		    {
			DBaasSynonyms oraSyns = ( DBaasSynonyms ) event.data();
			parent = oraSyns.container();
		    }
		    else if ( event.data() instanceof DBaasPublicSynonyms )
		    {
			DBaasPublicSynonyms oraPubSyns = ( DBaasPublicSynonyms ) event.data();
			parent = oraPubSyns.container();
		    }
		    else if ( event.data() instanceof DBaasOtherUsers )
		    {
			DBaasOtherUsers oraUsers = ( DBaasOtherUsers) event.data();
			parent = oraUsers.container();
		    }
		    else if ( event.data() instanceof DBaasDirectories )
		    {
			DBaasDirectories oraDirs = ( DBaasDirectories) event.data();
			parent = oraDirs.container();
		    }
		    else if ( event.data() instanceof DBaasStoredProcedures )
		    {
			DBaasStoredProcedures oraProcs = ( DBaasStoredProcedures ) event.data();
			parent = oraProcs.container();
		    }
		    else if ( event.data() instanceof DBaasOracleFunctions )
		    {
			DBaasOracleFunctions oraFuncs = ( DBaasOracleFunctions) event.data();
			parent = oraFuncs.container();
		    }
		    else if ( event.data() instanceof DBaasOracleSequences )
		    {
			DBaasOracleSequences oraSeqs = ( DBaasOracleSequences) event.data();
			parent = oraSeqs.container();
		    }
		    else if ( event.data() instanceof DBaasOracleTypes )
		    {
			DBaasOracleTypes oraTypes = ( DBaasOracleTypes ) event.data();
			parent = oraTypes.container();
		    }
		    else if ( event.data() instanceof DBaasOracleColumns )
		    {
			DBaasOracleColumns columns = ( DBaasOracleColumns ) event.data();
			parent = columns.container();
		    }
		    else if ( event.data() instanceof DBaasOracleTriggers )
		    {
			DBaasOracleTriggers triggers = ( DBaasOracleTriggers ) event.data();
			parent = triggers.container();
		    }
		    else if ( event.data() instanceof DBaasOracleIndexes )
		    {
			DBaasOracleIndexes indexes = ( DBaasOracleIndexes ) event.data();
			parent = indexes.container();
		    }
		    else if ( event.data() instanceof DBaasOracleConstraints )
		    {
			DBaasOracleConstraints constraints = ( DBaasOracleConstraints ) event.data();
			parent = constraints.container();
		    }
		    else
		    {
			// Data of any other type leaves no target, so the event is dropped.
			parent = null;
		    }
		    
		    // Nothing is refreshed when there is no target or the viewer's control has been
		    // disposed.
		    if ( parent == null || viewer.getControl().isDisposed() )
		    {
			return;
		    }

		    // asyncExec runs the refresh on the UI thread, as SWT widget calls require, whatever
		    // thread raised the event. The refresh happens after this handler returns.
		    viewer.getControl().getDisplay().asyncExec( new Runnable() 
		    
		    {
			@Override
			public void run() 
			{
			    // Refreshing the parent makes the viewer ask getChildren again. That call now
			    // finds the data available, or failed, and replaces the placeholder.
			    viewer.refresh( parent );
			}
		    } );
		}
	    }
	};
    }
}
