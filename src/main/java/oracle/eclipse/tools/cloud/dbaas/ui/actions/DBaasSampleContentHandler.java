/*
 * Builds a sample SQL query for the one table or column selected in a view and runs it over that
 * object's database connection. For a table it selects every row. For a column it counts how often
 * each distinct value occurs when the column's type allows ordering and grouping, and otherwise
 * just lists the column. The table name comes from a name helper registered for the database
 * vendor, or else from getFullyQualifiedName, and identifiers are quoted by wrapName using the
 * quote string that execute stores in a field first. The query then goes to a runner registered
 * for the vendor, or to QueryOutputHelper when there is none.
 */
package oracle.eclipse.tools.cloud.dbaas.ui.actions;

import java.sql.Connection;

import oracle.eclipse.tools.cloud.ui.profile.CloudViewActionHandler;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.datatools.connectivity.sqm.core.connection.DatabaseConnectionRegistry;
import org.eclipse.datatools.connectivity.sqm.core.definition.DatabaseDefinition;
import org.eclipse.datatools.connectivity.sqm.core.definition.DatabaseDefinitionRegistry;
import org.eclipse.datatools.connectivity.sqm.core.rte.ICatalogObject;
import org.eclipse.datatools.connectivity.sqm.internal.core.RDBCorePlugin;
import org.eclipse.datatools.modelbase.dbdefinition.PredefinedDataTypeDefinition;
import org.eclipse.datatools.modelbase.sql.datatypes.DataType;
import org.eclipse.datatools.modelbase.sql.datatypes.DistinctUserDefinedType;
import org.eclipse.datatools.modelbase.sql.schema.Database;
import org.eclipse.datatools.modelbase.sql.schema.Schema;
import org.eclipse.datatools.modelbase.sql.schema.helper.ISQLObjectNameHelper;
import org.eclipse.datatools.modelbase.sql.tables.Column;
import org.eclipse.datatools.modelbase.sql.tables.Table;
import org.eclipse.datatools.sqltools.internal.tabledataeditor.IExternalRunQuery;
import org.eclipse.datatools.sqltools.internal.tabledataeditor.query.execute.QueryOutputHelper;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.sapphire.LocalizableText;
import org.eclipse.sapphire.Text;
import org.eclipse.ui.handlers.HandlerUtil;

/*******************************************************************************
 * This class is used to determine the view's current selection and show its content
 ******************************************************************************/

public class DBaasSampleContentHandler extends CloudViewActionHandler
{

	/**
	 * Extension point and attribute names read by getSQLObjectNameHelper: an extension whose
	 * databaseType matches the database vendor supplies a class implementing ISQLObjectNameHelper.
	 */
	private static final String EXTERNAL_SQL_OBJECT_NAME_HELPER = "org.eclipse.datatools.modelbase.sql.sqlObjectNameHelper"; //$NON-NLS-1$
	private static final String EXTERNAL_SQL_OBJECT_NAME_HELPER_DBTYPE = "databaseType"; //$NON-NLS-1$
	private static final String EXTERNAL_SQL_OBJECT_NAME_HELPER_CLASS = "class"; //$NON-NLS-1$

	/**
	 * Extension point and attribute names read by getExternalRunQuery: vendor is compared with the
	 * database vendor, ignoring case, and class names the runner to create.
	 */
	private static final String EXTERNAL_RUN_QUERY = "org.eclipse.datatools.sqltools.tabledataeditor.externalRunQuery"; //$NON-NLS-1$
	private static final String EXTERNAL_RUN_QUERY_VENDOR = "vendor"; //$NON-NLS-1$
	private static final String EXTERNAL_RUN_QUERY_CLASS = "class"; //$NON-NLS-1$	
	
	/**
	 * Quote strings that wrapName checks for; a space quote means identifiers are not wrapped at
	 * all.
	 */
	private final String SQ = "'";//$NON-NLS-1$
	private final String SQ2 = "`";//$NON-NLS-1$
	private final String DQ = "\"";//$NON-NLS-1$
	private final String SPACE = " ";//$NON-NLS-1$	
	/**
	 * Identifier quote string from the selection's connection metadata; wrapName and the name
	 * helper read it. It is "" when the metadata lookup fails, and wrapName then falls back to
	 * double quotes.
	 */
	private String quote = "";//$NON-NLS-1$
	
	@Text("Sample Contents")
	private static LocalizableText sampleContentTxt;	
	
	static
	{
		LocalizableText.init(DBaasSampleContentHandler.class);
	}
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException
	{
		Connection dbConnection = null;

		ISelection currentSelection = HandlerUtil.getCurrentSelection(event);
		if (currentSelection instanceof IStructuredSelection)
		{
			IStructuredSelection ssel = (IStructuredSelection) currentSelection;
			String selectString = ""; //$NON-NLS-1$
			// A query is built and run only for a selection of exactly one element; any other
			// selection returns null with nothing done.
			if (ssel.size() == 1)
			{
				Object obj = ssel.getFirstElement();
				Database database = null;

				if (obj instanceof Table)
				{
					Table table = (Table) obj;
					database = getDatabase(table.getSchema());

					if (dbConnection == null)
					{
						dbConnection = ((ICatalogObject) obj).getConnection();
					}
					
					try {
						// A failure here is swallowed, and quote is "".
						quote = dbConnection.getMetaData().getIdentifierQuoteString();
					} catch (Exception e) {
						quote = "";//$NON-NLS-1$
					}					
					
					String qualifiedName = null;
					// The helper is given the connection's quote string before it builds the
					// qualified name; a null result, or no helper for this vendor, falls back to
					// getFullyQualifiedName.
					ISQLObjectNameHelper helper = getSQLObjectNameHelper(database);
					if (helper != null)
					{
						helper.setIdentifierQuoteString(quote);
						qualifiedName = helper.getQualifiedNameInSQLFormat(table);
					}

					if (qualifiedName == null)
					{
						qualifiedName = getFullyQualifiedName(table, database);
					}
					// Example: with schema HR, table EMP, quote "" and no helper, a definition
					// that supports schemas gives SELECT * FROM "HR"."EMP".
					selectString += "SELECT * FROM "; //$NON-NLS-1$					
					selectString += qualifiedName ;

				}
				else if (obj instanceof Column)
				{
					// The quote string must be stored before wrapName runs below, because wrapName
					// reads the field, which may still hold the value from an earlier selection.
					if (dbConnection == null)
					{
						dbConnection = ((ICatalogObject) obj).getConnection();
					}
					
					try {
						// A failure here is swallowed, and quote is "".
						quote = dbConnection.getMetaData().getIdentifierQuoteString();
					} catch (Exception e) {
						quote = "";//$NON-NLS-1$
					}					

					Column column = (Column) obj;
					String columnName = column.getName();
					database = getDatabase(column.getTable().getSchema());

					// The database definition supplies the capabilities of the predefined type,
					// which choose between the two query forms below.
					DatabaseDefinitionRegistry databaseDefinitionRegistry = RDBCorePlugin.getDefault().getDatabaseDefinitionRegistry();
					DatabaseDefinition databaseDefinition = databaseDefinitionRegistry.getDefinition(database);

					DataType columnDataType = column.getDataType();

					if (columnDataType instanceof DistinctUserDefinedType)
					{
						DistinctUserDefinedType distinctUserDefinedType = (DistinctUserDefinedType) columnDataType;
						columnDataType = distinctUserDefinedType.getPredefinedRepresentation();
					}

					// DISTINCT user-defined types were unwrapped above so that this lookup uses
					// the underlying predefined type name; a type the definition does not know has none.
					PredefinedDataTypeDefinition datatypeDefinition = columnDataType == null ? null : databaseDefinition.getPredefinedDataTypeDefinition(columnDataType.getName());
					Table table = column.getTable();

					String qualifiedName = null;
					ISQLObjectNameHelper helper = getSQLObjectNameHelper(database);
					if (helper != null)
					{
						qualifiedName = helper.getQualifiedNameInSQLFormat(table);
					}

					if (qualifiedName == null)
					{
						qualifiedName = getFullyQualifiedName(table, database);
					}

					// Show OCCURRENCES of each value for datatypes that support
					// ordering and grouping

					if (datatypeDefinition != null && datatypeDefinition.isOrderingSupported() && datatypeDefinition.isGroupingSupported())
					{
						// Example: column CITY with quote "" gives SELECT DISTINCT "CITY" ,
						// COUNT(*) AS OCCURRENCE FROM the table GROUP BY "CITY" ORDER BY "CITY",
						// one row for each distinct value with its count.
						selectString += "SELECT DISTINCT " + wrapName(columnName) + " , COUNT(*) AS OCCURRENCE"; //$NON-NLS-1$ //$NON-NLS-2$
						selectString += " FROM " + qualifiedName + ""; //$NON-NLS-1$ //$NON-NLS-2$					
						selectString += " GROUP BY " + wrapName(columnName); //$NON-NLS-1$
						selectString += " ORDER BY " + wrapName(columnName); //$NON-NLS-1$					
					}
					else
					{
						// Types without ordering or grouping support, or with no predefined
						// definition, just list the column's values.
						selectString += "SELECT " + wrapName(columnName); //$NON-NLS-1$
						selectString += " FROM " + qualifiedName;					 //$NON-NLS-1$
					}
			
				}
				// The name of the connection profile for this database goes to whichever runner
				// executes the query.
				String profileName = DatabaseConnectionRegistry.getConnectionForDatabase(database).getName();

				// A runner registered for this vendor takes precedence; it gets the query, the
				// connection, the profile name, the database and the localized title.
				Object externalExecutable = getExternalRunQuery(database);
				if (externalExecutable != null)
				{
					IExternalRunQuery externalRunQuery = (IExternalRunQuery) externalExecutable;
					externalRunQuery.init(selectString, dbConnection, profileName, database, sampleContentTxt.text());
					externalRunQuery.runQuery();
				}
				else
				{
					// Without a vendor runner, the generic QueryOutputHelper runs the query,
					// labelled with the same localized title.
					QueryOutputHelper queryHelper = new QueryOutputHelper(selectString, dbConnection, profileName, database.getName());					
					queryHelper.setObjectName(sampleContentTxt.text());
					queryHelper.runQuery();
					
				}
			}
		}
		return null;

	}

	/**
	 * Wraps an identifier in the current quote string and doubles any quote inside it. Single
	 * quote and backquote are used as they are, a space quote leaves the name unwrapped with its
	 * spaces doubled, and any other value, "" included, uses double quotes. Example: quote ` and
	 * name my`col give `my``col`.
	 */
	private String wrapName(String name)
	{
		if (quote.equals(SQ) || quote.equals(SQ2))
		{
			return quote + doubleStringDelim(name, quote) + quote;
		}
		else if (SPACE.equals(quote))
		{
			return doubleStringDelim(name, SPACE);
		}
		else
		{
			return DQ + doubleStringDelim(name, DQ) + DQ;
		}
	}
	
	/**
	 * Gives schema.table when the database definition supports schemas, and otherwise just the
	 * table, with each part quoted by wrapName; the quote field must be set first.
	 */
	private String getFullyQualifiedName(Table table, Database db)
	{
		RDBCorePlugin plgin = RDBCorePlugin.getDefault();
		DatabaseDefinition dbDefinition = plgin.getDatabaseDefinitionRegistry().getDefinition(db);
		if (dbDefinition.supportsSchema())
		{
			return wrapName(table.getSchema().getName()) + "." + wrapName(table.getName());//$NON-NLS-1$
		}
		else
		{
			return wrapName(table.getName());
		}
	}

	/**
	 * Takes the database from the schema's catalog when the schema has one, and otherwise from the
	 * schema directly.
	 */
	private Database getDatabase(Schema schema)
	{
		return schema.getCatalog() == null ? schema.getDatabase() : schema.getCatalog().getDatabase();
	}

	/**
	 * Returns the first registered helper whose databaseType equals the vendor, ignoring case, and
	 * whose class implements ISQLObjectNameHelper; both loops stop once one is found. Returns null
	 * for a null database or when nothing matches.
	 */
	private ISQLObjectNameHelper getSQLObjectNameHelper(Database database)
	{
		ISQLObjectNameHelper nameHelper = null;
		if (database != null)
		{
			String currentDBVendor = database.getVendor();
			IExtensionRegistry registry = Platform.getExtensionRegistry();
			IExtensionPoint nameHandlerExtensionPoint = registry.getExtensionPoint(EXTERNAL_SQL_OBJECT_NAME_HELPER);
			IExtension[] nameHandlerExtensions = nameHandlerExtensionPoint.getExtensions();
			for (int current = 0; current < nameHandlerExtensions.length && nameHelper == null; current++)
			{

				IExtension ext = nameHandlerExtensions[current];
				IConfigurationElement[] configElements = ext.getConfigurationElements();

				for (int config = 0; config < configElements.length && nameHelper == null; config++)
				{
					String extensionVendor = configElements[config].getAttribute(EXTERNAL_SQL_OBJECT_NAME_HELPER_DBTYPE);
					if (currentDBVendor.equalsIgnoreCase(extensionVendor))
					{
						// A CoreException while the class is created is ignored, and the search
						// goes on with the next configuration element.
						try
						{
							Object executableExtension = configElements[config].createExecutableExtension(EXTERNAL_SQL_OBJECT_NAME_HELPER_CLASS);
							if (executableExtension instanceof ISQLObjectNameHelper)
							{
								nameHelper = (ISQLObjectNameHelper) executableExtension;
							}
						}
						catch (CoreException e)
						{
						}
					}
				}
			}
		}
		return nameHelper;
	}
	
	/**
	 * Doubles each occurrence of delim in s, the SQL way of escaping a quote inside a quoted
	 * identifier; a null or empty delim returns s unchanged. Example: for s a"b and delim ", the
	 * quote is found at 1 and another is inserted there, giving a""b; the search then resumes at
	 * index 3 and stops.
	 */
	public static String doubleStringDelim(String s, String delim) 
	{
		if (delim == null || delim.length() == 0) 
		{
			return s;
		}
		
		int i = s.indexOf(delim);
		if (i != -1) 
		{		
		    StringBuffer sb = new StringBuffer(s);
			
			// When the delimiter is found, insert another copy of 
			// the delimiter character.
					
			while (i != -1)
			{
				sb = sb.insert(i,delim);
				// Move past the 2 delimiter characters just inserted
				int x = i + 2 * delim.length();
				// Searching continues after the two delimiters just inserted.
				i = sb.toString().indexOf(delim, x);
			}
			
			return sb.toString();
		}	
		else 
		{
			return s;	
		}
		
	}
	
	/**
	 * Creates the run-query class of a configuration element whose vendor matches the database
	 * vendor, ignoring case. The break leaves only the inner loop, so a match in a later extension
	 * replaces an earlier one. A CoreException ends the search and returns what was found so far,
	 * and a null database gives null.
	 */
	private Object getExternalRunQuery(Database database)
	{

		Object externalExecutable = null;
		if (database != null)
		{
			String thisVendor = database.getVendor();
			try
			{
				IExtensionRegistry registry = Platform.getExtensionRegistry();
				IExtensionPoint runQueryExtensionPoint = registry.getExtensionPoint(EXTERNAL_RUN_QUERY);
				IExtension[] runQueryExtensions = runQueryExtensionPoint.getExtensions();
				for (int numExt = 0; numExt < runQueryExtensions.length; numExt++)
				{
					IExtension ext = runQueryExtensions[numExt];
					IConfigurationElement configElements[] = ext.getConfigurationElements();

					for (int config = 0; config < configElements.length; config++)
					{
						String extensionVendor = configElements[config].getAttribute(EXTERNAL_RUN_QUERY_VENDOR);
						if (thisVendor.equalsIgnoreCase(extensionVendor))
						{
							externalExecutable = configElements[config].createExecutableExtension(EXTERNAL_RUN_QUERY_CLASS);
							break;
						}
					}
				}
			}

			catch (CoreException e)
			{
			}
		}
		return externalExecutable;
	}

}
