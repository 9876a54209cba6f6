// Stand-in for DTP's ISQLEditorConnectionInfo: the connection profile and database an SQL editor runs against.
package org.eclipse.datatools.sqltools.editor.core.connection;

/**
 * DTP's interface declares more methods than these two.
 */
public interface ISQLEditorConnectionInfo {
	String getConnectionProfileName();

	String getDatabaseName();
}
