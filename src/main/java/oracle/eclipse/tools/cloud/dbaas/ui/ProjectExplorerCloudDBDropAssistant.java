/*
 * Lets a Java project in the navigator accept a dragged Oracle database, either a Cloud Profile
 * service entry or a schema from the Data Source Explorer, and turns the drop into generated JDBC
 * connection code. validateDrop checks only the local selection and the target kind. handleDrop
 * works out the Java project and collects the version, user, password and JDBC URL. These come
 * from the service, or from the schema's connection profile, which may itself point back to a
 * cloud service. If DropAssistantUtils.canDrop accepts the version, handleDrop writes code suited
 * to the target, then adds the Oracle JDBC jar to the classpath. getConnectionUrl builds the
 * thin-driver URL for cloud services.
 */
package oracle.eclipse.tools.cloud.dbaas.ui;

import java.util.Properties;

import oracle.eclipse.tools.cloud.CloudPlugin;
import oracle.eclipse.tools.cloud.db.DBaasServiceDesc;
import oracle.eclipse.tools.cloud.ui.profile.CloudProfileView;
import oracle.eclipse.tools.database.connectivity.catalog.OracleSchema;
import oracle.eclipse.tools.database.ui.util.DropAssistantUtils;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.datatools.connectivity.IConnectionProfile;
import org.eclipse.datatools.modelbase.sql.schema.Database;
import org.eclipse.datatools.sqltools.sql.util.ModelUtil;
import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.sapphire.LocalizableText;
import org.eclipse.sapphire.Text;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.navigator.CommonDropAdapter;
import org.eclipse.ui.navigator.CommonDropAdapterAssistant;

/**
 * 
 * Drop assistant for Java projects, accepting an Oracle database from the Cloud Profile view
 * or from the Database Browser in Data Source Explorer.
 * 
 *
 */
public class ProjectExplorerCloudDBDropAssistant extends CommonDropAdapterAssistant
{
	/**
	 * Title and message of the warning that handleDrop shows when DropAssistantUtils.canDrop
	 * rejects the database version.
	 */
	@Text("Cannot Drop")
	static private LocalizableText noDropText;
	@Text("The project already contains a different version of Oracle JDBC library.")
	static private LocalizableText noDropMsg;

	static 
	{
	    LocalizableText.init(ProjectExplorerCloudDBDropAssistant.class);
	}
	
	
	/**
	 * Validate the drop. The validity of
	 * the drop depends on the following:
	 * The single selected source is
	 *   . an activated Oracle Database Instance in 'Oracle Cloud' section in Cloud Profile view
	 *   or
	 *   . an Oracle schema in Database Browser in Data Source Explorer
	 * The target is one of the following:
	 *   a container inside a Java project, or a writable Java package, package root,
	 *   a non-abstract method of a class, a class, or a source file containing a class
	 * 
	 * @return ok, if the target is on a Java project, otherwise cancel
	 * @see org.eclipse.ui.navigator.CommonDropAdapterAssistant#validateDrop(java.lang.Object, int, org.eclipse.swt.dnd.TransferData)
	 */
	@Override
	public IStatus validateDrop( Object target, int operation,
			TransferData transferType )
	{
		// Only local selection transfers are considered; any other transfer type falls through to
		// cancel.
		if ( LocalSelectionTransfer.getTransfer().isSupportedType(transferType) )
	    {
	        final ISelection sel = LocalSelectionTransfer.getTransfer().getSelection();
	        if ( sel instanceof IStructuredSelection )
	        {
	          final IStructuredSelection ssel = (IStructuredSelection) sel;
	          
	          // A multi-element selection is rejected, so handleDrop can rely on the first element
	          // alone.
	          if ( ssel.size() == 1 )
	          {
	            final Object obj = ssel.getFirstElement();
	            // A cloud service that is not activated is rejected, while any Oracle schema
	            // passes this check.
	            if ( (obj instanceof DBaasServiceDesc && ((DBaasServiceDesc) obj).isActivated()) ||
	            	 (obj instanceof OracleSchema) )
	            {
	              try
	              {
	            	if ( target instanceof IContainer )
	            	{
		            	IContainer container = (IContainer) target;
		            	IProject project = container.getProject();
		            	// hasNature throws CoreException for a project that is missing or closed;
		            	// the catch below turns that into cancel.
		            	if ( project != null && project.hasNature( JavaCore.NATURE_ID ) )
		            	{
		            		return Status.OK_STATUS;
		            	}
	            	}
	            	else if ( target instanceof IJavaElement )
	            	{
	            		IJavaElement javaElement = (IJavaElement) target;
	            		// Read-only elements, such as those inside libraries, and elements outside
	            		// a Java project are rejected.
	            		if ( !javaElement.isReadOnly() && javaElement.getJavaProject() != null )
	            		{
	            			if ( javaElement instanceof IPackageFragment || javaElement instanceof IPackageFragmentRoot )
	            			{
	            				return Status.OK_STATUS;
	            			}
	            			else if ( javaElement instanceof IMethod )
	            			{
		            			IMethod method = (IMethod)javaElement;
		            			// Code can only be inserted into a method that has a body, so
		            			// methods of interfaces and abstract methods are refused.
		            			if ( method.getDeclaringType().isClass() && !Flags.isAbstract(method.getFlags()) )
		            			{
		            				return Status.OK_STATUS;
		            			}
	            			}
	            			else if ( javaElement instanceof IType )
	            			{
	            				if ( ((IType)javaElement).isClass() )
	            				{
	            					return Status.OK_STATUS;
	            				}
	            			}
	            			else if ( javaElement instanceof ICompilationUnit )
	            			{
	            				// One class in the unit is enough: a file that declares an
	            				// interface and a class is accepted.
	            				for ( IType type : ((ICompilationUnit)javaElement).getAllTypes() )
	            				{
	            					if ( type.isClass() )
	            					{
	            						return Status.OK_STATUS;
	            					}
	            				}
	            			}
                                        
	            		}
	            	}
	              }
	              catch ( CoreException ce )
	              {
	            	  
	              }
	            }
	          }
	        }
	    }
		// Reached for every rejected case, and after a CoreException in any of the checks above.
		return Status.CANCEL_STATUS;
	}

	/**
	 * Handle the drop by generating JDBC code with the source's connection settings
	 * into the target and adding the Oracle JDBC library to the project.
	 * @return handle status
	 * @see org.eclipse.ui.navigator.CommonDropAdapterAssistant#handleDrop(org.eclipse.ui.navigator.CommonDropAdapter, org.eclipse.swt.dnd.DropTargetEvent, java.lang.Object)
	 */
	
	@Override
	public IStatus handleDrop( CommonDropAdapter dropAdapter,
			DropTargetEvent dropTargetEvent, Object target )
	{
		IStatus status = Status.OK_STATUS;
		
		try
		{
			IJavaProject javaProj = null;
			// Any container target is mapped to its project's Java model; JavaCore.create does not
			// check the Java nature here.
			if ( target instanceof IContainer )
			{
				IProject project = ((IContainer) target).getProject();
				javaProj = JavaCore.create( project );
			}
			else if ( target instanceof IJavaElement )
			{
				javaProj = ((IJavaElement) target).getJavaProject();
			}
			
			if ( javaProj == null )
			{
				return Status.CANCEL_STATUS;
			}
			
			if ( dropTargetEvent.data instanceof IStructuredSelection )
			{
				// Only the first selected element is used, as validateDrop allowed exactly one.
				Object obj = ((IStructuredSelection) dropTargetEvent.data).getFirstElement();
				if ( obj instanceof DBaasServiceDesc || obj instanceof OracleSchema )
				{
					DBaasServiceDesc service = null;
					boolean isCloudDb = false;
					IConnectionProfile profile = null;
					Properties profileProps = null;
					String version = null;
					String user = null;
					String  pwd = null;
					String connectUrl = null;
					if (obj instanceof DBaasServiceDesc) 
					{
						service = (DBaasServiceDesc) obj;
						isCloudDb = true;
					}
					else 
					{
						// OracleSchema
						OracleSchema schema = (OracleSchema) obj;
						Database database = schema.getDatabase();
    					// A schema that sits under a catalog has no direct database, so the
    					// database is taken from the catalog.
    					if( database == null )
    					{
    						database = schema.getCatalog().getDatabase();
    					}
    					profile = ModelUtil.getConnectionProfile( database );
						profileProps = profile.getBaseProperties();
      		      	    // A profile marked with this flag set to "true" was made for a cloud
      		      	    // service, so its settings are read from the matching Cloud Profile
      		      	    // service rather than from the profile.
      		      	    String cloudDbProp = (String) profileProps.get("oracle.eclipse.tools.database.isDbaasConnection");
      		      	    isCloudDb = (cloudDbProp != null && cloudDbProp.equals("true"));
      		      	    if (isCloudDb)
      		      	    {
      		      	    	service = CloudProfileView.findDBaasService(profile);
      		      	    }
      		      	    else
      		      	    {
      		      	    	final String vendor = profileProps.getProperty( "org.eclipse.datatools.connectivity.db.vendor" );
      		      	    	// A non-cloud profile whose vendor is not Oracle cancels the drop.
      		      	    	if ( !vendor.equalsIgnoreCase( "Oracle" ) )
      		      	    	{
      		      	    		return Status.CANCEL_STATUS;
      		      	    	}
      		      	    }
   		      	    	
					}
					// A cloud profile with no matching service in the Cloud Profile view cancels
					// the drop.
					if ( (service == null && isCloudDb) ||
						 (!isCloudDb && profile == null) )
					{
						return Status.CANCEL_STATUS;
					}
					if ( isCloudDb ) 
					{
						version = service.getVersion();
						user = service.getUser();
						pwd = service.getPassword();
						connectUrl = getConnectionUrl(service);
					}
					else
					{
						version = profileProps.getProperty( "org.eclipse.datatools.connectivity.db.version" );
						user = profileProps.getProperty( "org.eclipse.datatools.connectivity.db.username" );
						pwd = profileProps.getProperty( "org.eclipse.datatools.connectivity.db.password" );
						connectUrl = profileProps.getProperty("org.eclipse.datatools.connectivity.db.URL");
					}
					// canDrop decides, from the database version, whether the project can take the
					// matching JDBC library; otherwise the user sees the "different version"
					// warning and the drop is cancelled.
					if ( DropAssistantUtils.canDrop( javaProj, version ) )
					{
						boolean canceled = false;
						// A method gets the code inserted, a class or source file gets a new
						// method, and a container, package or package root gets a new class that
						// receives the method.
						if ( target instanceof IMethod )
						{
							DropAssistantUtils.insertIntoMethod(user, pwd, connectUrl, (IMethod)target);
						}
						else if ( target instanceof IType )
						{
							DropAssistantUtils.createMethod(user, pwd, connectUrl, (IType)target);
						}
						else if ( target instanceof ICompilationUnit )
						{
							DropAssistantUtils.createMethod(user, pwd, connectUrl, (ICompilationUnit)target);
						}
						else
						{// target is a container, a package or a package root
							IJavaElement javaElement = DropAssistantUtils.createNewClass(javaProj.getProject(), target);
							if ( javaElement instanceof IType )
							{
								DropAssistantUtils.createMethod(user, pwd, connectUrl, (IType)javaElement);
							}
							else
							{
								// If no new type comes back from createNewClass, nothing was
								// generated, so the jar is not added either.
								canceled = true;
							}
						}
						if (!canceled)
						{
							// The jar for this version is added only after code has been
							// generated.
							DropAssistantUtils.addJarToClassPath(javaProj, version);
						}
					}
					else
					{
						MessageDialog.openWarning(Display.getDefault().getActiveShell(), noDropText.text(), noDropMsg.text());
						return Status.CANCEL_STATUS;
					}
				}
				else
				{
					return Status.CANCEL_STATUS;
				}
			}
		}
		catch ( CoreException epe )
		{
			// A CoreException is returned as its own status; any other exception is logged, and
			// the method still returns OK.
			return epe.getStatus();
		}
		catch ( Exception e )
		{
			CloudPlugin.log(e);
		}
		return status;
	}
	
	/**
	 * Takes the service path from the connect descriptor, starting at its first '/'. For example,
	 * descriptor "h:1521/orcl.svc" with public IP A and port P gives
	 * "jdbc:oracle:thin:@//A:P/orcl.svc". A descriptor with no '/' makes substring(-1) throw.
	 */
	private static String getConnectionUrl(DBaasServiceDesc service)
	{
		String cndesc = service.getConnectDescriptor();
		StringBuilder url = new StringBuilder();
		url.append("jdbc:oracle:thin:@//");
		url.append(service.getPublicIP());
		url.append(':');
		url.append(service.getPort());
		url.append(cndesc.substring(cndesc.indexOf('/')));
		return url.toString();
	}
}
