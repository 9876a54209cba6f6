/*
 * Adapts elements in the database cloud service navigator to RemoteDataSet, the only adapter type
 * it declares. Service descriptors and DBaas folder nodes yield sets built from data objects they
 * already hold. Tables and their column, index, trigger and constraint nodes are first tied to
 * their service through the viewer of the cloud profile view, and that service's database then
 * supplies per-table objects. Branches are tested in order and the first match returns; anything
 * unmatched, or a lookup that finds no view or service, ends in null.
 */
package oracle.eclipse.tools.cloud.dbaas.ui;

import java.util.ArrayList;
import java.util.List;

import oracle.eclipse.tools.cloud.db.DBaasOracleColumns;
import oracle.eclipse.tools.cloud.db.DBaasOracleConstraints;
import oracle.eclipse.tools.cloud.db.DBaasOracleIndexes;
import oracle.eclipse.tools.cloud.db.DBaasOracleTriggers;
import oracle.eclipse.tools.cloud.db.DBaasServiceDesc;
import oracle.eclipse.tools.cloud.ui.profile.CloudProfileView;
import oracle.eclipse.tools.database.connectivity.catalog.OracleTable;
import oracle.eclipse.tools.database.ui.explorer.virtual.OracleColumnNode;
import oracle.eclipse.tools.database.ui.explorer.virtual.OracleConstraintNode;
import oracle.eclipse.tools.database.ui.explorer.virtual.OracleIndexNode;
import oracle.eclipse.tools.database.ui.explorer.virtual.OracleTriggerNode;
import oracle.eclipse.tools.weblogic.fetch.RemoteData;
import oracle.eclipse.tools.weblogic.fetch.RemoteDataSet;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.datatools.modelbase.sql.tables.Table;
import org.eclipse.ui.navigator.CommonViewer;

public class DBaasToRemoteDataSetAdapterFactory implements IAdapterFactory {

	/**
	 * Each branch returns on its first match, so the order of the instanceof tests decides which
	 * branch a value that fits several of these types takes.
	 */
	@Override
	public Object getAdapter(Object adaptable, Class type) {
		// Only RemoteDataSet requests are answered; any other requested type goes straight to the
		// final null.
		if (type==RemoteDataSet.class) {
			if (adaptable instanceof DBaasServiceDesc) {
				DBaasServiceDesc dbService = (DBaasServiceDesc)adaptable;
				// An activated service contributes its properties and then its database; an
				// inactive one contributes only its properties, through the unguarded return below
				// that runs whenever this check fails.
				if (dbService.isActivated()) {
					return new RemoteDataSet(new RemoteData[]{dbService.properties(), dbService.getOracleDatabase()});
				}
					return new RemoteDataSet(new RemoteData[]{dbService.properties()});
			}
			else if (adaptable instanceof DBaasOracleTableFolder) {
				DBaasOracleTableFolder tableFolder = (DBaasOracleTableFolder)adaptable;
				return new RemoteDataSet(new RemoteData[]{tableFolder.getOracleTables()});
			}
			else if (adaptable instanceof DBaasOracleViewFolder) {
				DBaasOracleViewFolder viewFolder = (DBaasOracleViewFolder)adaptable;
				return new RemoteDataSet(new RemoteData[]{viewFolder.getOracleViews()});
			}
			else if (adaptable instanceof DBaasPackageFolder) {
				DBaasPackageFolder packageFolder = (DBaasPackageFolder)adaptable;
				return new RemoteDataSet(new RemoteData[]{packageFolder.getPackages()});
			}
			else if (adaptable instanceof DBaasProcedureFolder) {
				DBaasProcedureFolder procedureFolder = (DBaasProcedureFolder)adaptable;
				return new RemoteDataSet(new RemoteData[]{procedureFolder.getStoredProcedures()});					
			}
			else if (adaptable instanceof DBaasFunctionFolder) {
				DBaasFunctionFolder funcFolder = (DBaasFunctionFolder)adaptable;
				return new RemoteDataSet(new RemoteData[]{funcFolder.getFunctions()});	
			}
			else if (adaptable instanceof DBaasOracleUDTFolder) {
				DBaasOracleUDTFolder typeFolder = (DBaasOracleUDTFolder)adaptable;
				return new RemoteDataSet(new RemoteData[]{typeFolder.getOracleTypes()});	
			}
			else if (adaptable instanceof DBaasSequenceFolder) {
				DBaasSequenceFolder seqFolder = (DBaasSequenceFolder)adaptable;
				return new RemoteDataSet(new RemoteData[]{seqFolder.getSequences()});	
			}
			else if (adaptable instanceof DBaasMaterializedViewFolder) {
				DBaasMaterializedViewFolder matFolder = (DBaasMaterializedViewFolder)adaptable;
				return new RemoteDataSet(new RemoteData[]{matFolder.getMaterializedViews()});	
			}
			else if (adaptable instanceof DBaasSynonymFolder) {
				DBaasSynonymFolder synonymFolder = (DBaasSynonymFolder)adaptable;
				return new RemoteDataSet(new RemoteData[]{synonymFolder.getSynonyms()});	
			}
			else if (adaptable instanceof DBaasPublicSynonymFolder) {
				DBaasPublicSynonymFolder publicSynonymFolder = (DBaasPublicSynonymFolder)adaptable;
				return new RemoteDataSet(new RemoteData[]{publicSynonymFolder.getPublicSynonyms()});	
			}
			else if (adaptable instanceof DBaasLinkFolder) {
				DBaasLinkFolder linkFolder = (DBaasLinkFolder)adaptable;
				return new RemoteDataSet(new RemoteData[]{linkFolder.getDatabaseLinks()});	
			}
			else if (adaptable instanceof DBaasDirectoryFolder) {
				DBaasDirectoryFolder dirFolder = (DBaasDirectoryFolder)adaptable;
				return new RemoteDataSet(new RemoteData[]{dirFolder.getDirectories()});	
			}
			else if (adaptable instanceof DBaasRecycleBinFolder) {
				DBaasRecycleBinFolder binFolder = (DBaasRecycleBinFolder)adaptable;
				return new RemoteDataSet(new RemoteData[]{binFolder.getRecycleBinObjects()});	
			} else if (adaptable instanceof OracleTable) {
		    	CloudProfileView profileView = CloudProfileView.getFromActivePerspective();					
				if (null!=profileView) {
					OracleTable oraTable=(OracleTable) adaptable;
					CommonViewer viewer = profileView.getViewer();
			   	    // A null result means the element could not be tied to a service in that
			   	    // viewer, and the method then returns null.
			   	    DBaasServiceDesc dbaasService = DBaasCommonNavigatorUtils.getDBaasService(viewer, adaptable);		    	    
			   	    if (dbaasService!=null) {
			   	    	// Four per-table objects come from the service's database and are added in
			   	    	// a fixed order: columns, constraints, triggers, indexes.
			   	    	List<RemoteData<?>> list = new ArrayList<RemoteData<?>>();
			   	    	DBaasOracleColumns columns=dbaasService.getOracleDatabase().getOracleColumns(oraTable);
			   	    	DBaasOracleConstraints constraints=dbaasService.getOracleDatabase().getOracleConstraints(oraTable);
			   	    	DBaasOracleTriggers triggers=dbaasService.getOracleDatabase().getOracleTriggers(oraTable);
			   	    	DBaasOracleIndexes indexes=dbaasService.getOracleDatabase().getOracleIndexes(oraTable);
			   	    	list.add(columns);
			   	    	list.add(constraints);
			   	    	list.add(triggers);
			   	    	list.add(indexes);
			   	    	return new RemoteDataSet(list);
			   	    }
				}				
			} else if (adaptable instanceof OracleColumnNode) {
		    	CloudProfileView profileView = CloudProfileView.getFromActivePerspective();					
				if (null!=profileView) {					
					CommonViewer viewer = profileView.getViewer();
					OracleColumnNode oraColumnNode=(OracleColumnNode) adaptable;				
					// The node's parent must be a Table; any other parent throws
					// ClassCastException before the service lookup runs.
					Table table=(Table) oraColumnNode.getParent();
			   	    // The lookup is given the node itself, not its parent table, while the columns
			   	    // below are fetched for the parent.
			   	    DBaasServiceDesc dbaasService = DBaasCommonNavigatorUtils.getDBaasService(viewer, adaptable);		    	    
			   	    if (dbaasService!=null) {
			   	    	DBaasOracleColumns columns=dbaasService.getOracleDatabase().getOracleColumns(table);			   	    	
			   	    	// Only the parent table's columns are returned, not the other three sets
			   	    	// that the OracleTable branch builds.
			   	    	return new RemoteDataSet(new RemoteData[]{columns});
			   	    }
				}	
			} else if (adaptable instanceof OracleIndexNode) {
		    	CloudProfileView profileView = CloudProfileView.getFromActivePerspective();					
				if (null!=profileView) {
					CommonViewer viewer = profileView.getViewer();
					OracleIndexNode oraIndexNode=(OracleIndexNode) adaptable;				
					// Unlike the column and trigger branches, the parent is cast to OracleTable
					// here, so a parent that is only a Table throws at this cast.
					OracleTable oraTable=(OracleTable) oraIndexNode.getParent();
			   	    DBaasServiceDesc dbaasService = DBaasCommonNavigatorUtils.getDBaasService(viewer, adaptable);		    	    
			   	    if (dbaasService!=null) {			   	    	
			   	    	DBaasOracleIndexes indexes=dbaasService.getOracleDatabase().getOracleIndexes(oraTable);
			   	    	return new RemoteDataSet(new RemoteData[]{indexes});
			   	    }
				}	
			} else if (adaptable instanceof OracleTriggerNode) {
		    	CloudProfileView profileView = CloudProfileView.getFromActivePerspective();					
				if (null!=profileView) {
					CommonViewer viewer = profileView.getViewer();
					OracleTriggerNode oraTriggerNode=(OracleTriggerNode) adaptable;				
					Table table=(Table) oraTriggerNode.getParent();
			   	    DBaasServiceDesc dbaasService = DBaasCommonNavigatorUtils.getDBaasService(viewer, adaptable);		    	    
			   	    if (dbaasService!=null) {			   	    	
			   	    	DBaasOracleTriggers triggers=dbaasService.getOracleDatabase().getOracleTriggers(table);
			   	    	return new RemoteDataSet(new RemoteData[]{triggers});
			   	    }
				}	
			} else if (adaptable instanceof OracleConstraintNode) {
		    	CloudProfileView profileView = CloudProfileView.getFromActivePerspective();					
				if (null!=profileView) {
					CommonViewer viewer = profileView.getViewer();
					OracleConstraintNode oraConstraintNode=(OracleConstraintNode) adaptable;				
					// Constraint nodes follow the index pattern: the parent is cast to OracleTable
					// and only that table's constraints are returned.
					OracleTable oraTable=(OracleTable) oraConstraintNode.getParent();
			   	    DBaasServiceDesc dbaasService = DBaasCommonNavigatorUtils.getDBaasService(viewer, adaptable);		    	    
			   	    if (dbaasService!=null) {
			   	    	DBaasOracleConstraints constraints=dbaasService.getOracleDatabase().getOracleConstraints(oraTable);
			   	    	return new RemoteDataSet(new RemoteData[]{constraints});
			   	    }
				}	
			}
		}
		// Reached when the type is not RemoteDataSet, when no branch matches, or when a
		// table-level lookup finds no profile view or no service.
		return null;
	}

	/**
	 * Declares RemoteDataSet as the only adapter type, matching the single type that getAdapter
	 * answers.
	 */
	@Override
	public Class[] getAdapterList() {
		return new Class[]{RemoteDataSet.class};
	}

}
