// Stand-in for the database tools' UI messages: the English folder names and the drop confirmation texts.
package oracle.eclipse.tools.database.ui;

public class DBToolsUiMessages {
	public static String PACKAGES_FOLDER = "Packages"; //$NON-NLS-1$
	public static String PACKAGES_BODY_FOLDER = "Package Body"; //$NON-NLS-1$
	public static String SYNONYMS_FOLDER = "Synonyms"; //$NON-NLS-1$
	public static String PUBLIC_SYNONYMS_FOLDER = "Public Synonyms"; //$NON-NLS-1$
	public static String MATERIALIZED_VIEW_FOLDER = "Materialized Views"; //$NON-NLS-1$
	public static String DATABASE_LINKS_FOLDER = "Database Links"; //$NON-NLS-1$
	public static String DIRECTORIES_FOLDER = "Directories"; //$NON-NLS-1$
	public static String RECYCLE_BIN_FOLDER = "Recycle Bin"; //$NON-NLS-1$
	public static String TABLE_FOLDER = "Tables"; //$NON-NLS-1$
	public static String VIEW_FOLDER = "Views"; //$NON-NLS-1$
	public static String STORED_PROCEDURE_FOLDER = "Procedures"; //$NON-NLS-1$
	public static String FUNCTION_FOLDER = "Functions"; //$NON-NLS-1$
	public static String SEQUENCE_FOLDER = "Sequences"; //$NON-NLS-1$
	public static String TYPE_FOLDER = "Types"; //$NON-NLS-1$
	public static String OTHER_USERS_FOLDER = "Other Users"; //$NON-NLS-1$
	public static String COLUMN_FOLDER = "Columns"; //$NON-NLS-1$
	public static String TRIGGER_FOLDER = "Triggers"; //$NON-NLS-1$
	public static String INDEX_FOLDER = "Indexes"; //$NON-NLS-1$
	public static String CONSTRAINT_FOLDER = "Constraints"; //$NON-NLS-1$
	public static String dropTitle = "Drop"; //$NON-NLS-1$
	public static String dropDesc = "Are you sure you want to drop the following objects?"; //$NON-NLS-1$
}
