// Stand-in for DTP's SQLFileUtil: the scrapbook's default connection, which is "no connection" here.
package org.eclipse.datatools.sqltools.internal.sqlscrapbook.util;

import org.eclipse.datatools.sqltools.editor.core.connection.ISQLEditorConnectionInfo;
import org.eclipse.datatools.sqltools.sqleditor.SQLEditorConnectionInfo;

public class SQLFileUtil {
	public static ISQLEditorConnectionInfo getDefaultConnectionInfo() {
		return new SQLEditorConnectionInfo(null, null, null);
	}
}
