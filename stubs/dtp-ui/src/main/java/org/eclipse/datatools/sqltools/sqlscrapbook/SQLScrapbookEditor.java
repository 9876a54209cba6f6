// Stand-in for DTP's SQL scrapbook: a text editor over an SQLEditorStorageEditorInput whose "Execute All" action
// (context menu, action id "ExecuteAll") runs its ';'-separated statements on the input's connection.
package org.eclipse.datatools.sqltools.sqlscrapbook;

import java.sql.Connection;
import java.sql.SQLException;

import org.eclipse.core.runtime.Platform;
import org.eclipse.datatools.sqltools.editor.core.connection.ISQLEditorConnectionInfo;
import org.eclipse.datatools.sqltools.internal.SQLToolsUtil;
import org.eclipse.datatools.sqltools.internal.tabledataeditor.query.execute.QueryOutputHelper;
import org.eclipse.datatools.sqltools.sqleditor.SQLEditorStorageEditorInput;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.editors.text.TextEditor;

/**
 * Execute All opens one connection on first use and keeps it until dispose. It splits the document
 * at semicolons outside single or double quotes, and text after the last semicolon also runs. Each
 * non-blank statement runs in order as its own results entry named by the part. A failed
 * connection shows an error dialog instead.
 */
public class SQLScrapbookEditor extends TextEditor {
	private Connection connection;

	private ISQLEditorConnectionInfo info() {
		return ((SQLEditorStorageEditorInput) getEditorInput()).getConnectionInfo();
	}

	@Override
	public void createPartControl(Composite parent) {
		super.createPartControl(parent);
		String profile = info() == null ? null : info().getConnectionProfileName();
		setContentDescription(profile == null ? "No connection" : "Connection: " + profile + ", database: " + info().getDatabaseName()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	@Override
	protected void createActions() {
		super.createActions();
		setAction("ExecuteAll", new Action("Execute All") { //$NON-NLS-1$ //$NON-NLS-2$
			@Override
			public void run() {
				executeAll();
			}
		});
	}

	@Override
	protected void editorContextMenuAboutToShow(IMenuManager menu) {
		super.editorContextMenuAboutToShow(menu);
		menu.add(getAction("ExecuteAll")); //$NON-NLS-1$
	}

	private void executeAll() {
		String text = getDocumentProvider().getDocument(getEditorInput()).get();
		try {
			if (connection == null) {
				connection = SQLToolsUtil.open(info() == null ? null : info().getConnectionProfileName());
			}
			int start = 0;
			char quote = 0;
			for (int i = 0; i <= text.length(); i++) {
				char ch = i < text.length() ? text.charAt(i) : 0;
				if (i == text.length() || quote == 0 && ch == ';') {
					String sql = text.substring(start, i).trim();
					start = i + 1;
					if (!sql.isEmpty()) {
						QueryOutputHelper q = new QueryOutputHelper(sql, connection, info().getConnectionProfileName(), info().getDatabaseName());
						q.setObjectName(getPartName());
						q.runQuery();
					}
				} else if (ch == quote) {
					quote = 0;
				} else if (quote == 0 && (ch == '\'' || ch == '"')) {
					quote = ch;
				}
			}
		} catch (SQLException e) {
			MessageDialog.openError(getSite().getShell(), getPartName(), e.getMessage());
		}
	}

	@Override
	public boolean isSaveOnCloseNeeded() {
		return false;
	}

	@Override
	public void dispose() {
		try {
			if (connection != null) {
				connection.close();
			}
		} catch (SQLException e) {
			Platform.getLog(getClass()).warn(e.toString());
		}
		super.dispose();
	}
}
