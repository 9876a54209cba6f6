// Stand-in for DTP's routine editor: shows the source of the routine, trigger or package member (its package's
// specification and body) of a ProcEditorInput, read from the database's SYS.ALL_SOURCE dictionary view.
package org.eclipse.datatools.sqltools.routineeditor.internal;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.eclipse.datatools.sqltools.core.ProcIdentifier;
import org.eclipse.datatools.sqltools.internal.ReadOnlyEditor;
import org.eclipse.datatools.sqltools.internal.SQLToolsUtil;
import org.eclipse.datatools.sqltools.routineeditor.ui.ProcEditorInput;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * A name with a dot after its first character is taken as package.member, and both package sources
 * are shown. Each type's lines are concatenated in LINE order, and any SQLException is appended to
 * the shown text.
 */
public class RoutineEditor extends ReadOnlyEditor {
	@Override
	public void createPartControl(Composite parent) {
		Text text = new Text(parent, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
		text.setFont(JFaceResources.getTextFont());
		control = text;
		ProcIdentifier p = ((ProcEditorInput) getEditorInput()).getProcIdentifier();
		if (p == null) {
			return;
		}
		String name = p.getName();
		String[] types = { switch (p.getType()) {
			case ProcIdentifier.TYPE_UDF -> "FUNCTION"; //$NON-NLS-1$
			case ProcIdentifier.TYPE_TRIGGER -> "TRIGGER"; //$NON-NLS-1$
			default -> "PROCEDURE"; //$NON-NLS-1$
		} };
		if (name.indexOf('.') > 0) {
			name = name.substring(0, name.indexOf('.'));
			types = new String[] { "PACKAGE", "PACKAGE BODY" }; //$NON-NLS-1$ //$NON-NLS-2$
		}
		StringBuilder src = new StringBuilder();
		try (Connection c = SQLToolsUtil.open(p.getProfileName());
				PreparedStatement ps = c.prepareStatement("SELECT TEXT FROM SYS.ALL_SOURCE WHERE OWNER = ? AND NAME = ? AND TYPE = ? ORDER BY LINE")) { //$NON-NLS-1$
			for (String type : types) {
				ps.setString(1, p.getSchemaName());
				ps.setString(2, name);
				ps.setString(3, type);
				try (ResultSet r = ps.executeQuery()) {
					while (r.next()) {
						src.append(r.getString(1));
					}
				}
				src.append('\n');
			}
		} catch (SQLException e) {
			src.append(e);
		}
		text.setText(src.toString());
	}
}
