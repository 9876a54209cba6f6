// Stand-in for the database tools' Drop action: confirms and runs DROP statements for the selected catalog objects.
package oracle.eclipse.tools.database.ui.actions;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import oracle.eclipse.tools.database.connectivity.catalog.OracleSchema;

import org.eclipse.datatools.connectivity.ProfileManager;
import org.eclipse.datatools.connectivity.sqm.core.rte.ICatalogObject;
import org.eclipse.datatools.connectivity.sqm.core.ui.explorer.virtual.IVirtualNode;
import org.eclipse.datatools.modelbase.sql.constraints.TableConstraint;
import org.eclipse.datatools.modelbase.sql.tables.Column;
import org.eclipse.datatools.modelbase.sql.tables.Table;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.navigator.CommonViewer;

public class DropAction {

	public static class DropData {
		private final List<Object> dropableObjects = new ArrayList<>();
		private final List<String> refreshTypes = new ArrayList<>();
		private final OracleSchema oracleSchema;
		private ICatalogObject parentObject;
		private final List<Object> parentNodes = new ArrayList<>();

		/** The selected objects Drop knows, their types, their schema and their parents in the tree (a table for its parts). */
		public DropData(CommonViewer viewer, StructuredSelection selection) {
			oracleSchema = Ddl.schema(viewer, selection.getFirstElement());
			for (Object o : selection.toList()) {
				String type = Ddl.type(o);
				if (type == null) {
					continue;
				}
				dropableObjects.add(o);
				refreshTypes.add(type);
				Object parent = ActionUtils.getParent(viewer, o);
				if (parent instanceof IVirtualNode n && n.getParent() instanceof Table) {
					parentObject = (ICatalogObject) n.getParent();
				} else if (!parentNodes.contains(parent)) {
					parentNodes.add(parent);
				}
			}
		}

		public List<Object> getDropableObjects() {
			return dropableObjects;
		}

		public List<String> getRefreshTypes() {
			return refreshTypes;
		}

		public OracleSchema getOracleSchema() {
			return oracleSchema;
		}

		public ICatalogObject getParentObject() {
			return parentObject;
		}

		public List<Object> getParentNodes() {
			return parentNodes;
		}
	}

	public static class DropConfirmDialog extends Dialog {
		private final String title;
		private final String message;
		private final List<String> statements = new ArrayList<>();

		public DropConfirmDialog(Shell shell, String title, String message, List<Object> objects) {
			super(shell);
			this.title = title;
			this.message = message;
			for (Object o : objects) {
				if (o instanceof Column c) {
					statements.add("ALTER TABLE " + Ddl.name(c.getTable(), Ddl.schemaOf(c)) + " DROP COLUMN " + Ddl.quote(c.getName())); //$NON-NLS-1$ //$NON-NLS-2$
				} else if (o instanceof TableConstraint c) {
					statements.add("ALTER TABLE " + Ddl.name(c.getBaseTable(), Ddl.schemaOf(c)) + " DROP CONSTRAINT " + Ddl.quote(c.getName())); //$NON-NLS-1$ //$NON-NLS-2$
				} else {
					statements.add("DROP " + Ddl.type(o) + ' ' + Ddl.name(o, Ddl.schemaOf(o))); //$NON-NLS-1$
				}
			}
		}

		@Override
		protected void configureShell(Shell shell) {
			super.configureShell(shell);
			shell.setText(title);
		}

		@Override
		protected Control createDialogArea(Composite parent) {
			Composite area = (Composite) super.createDialogArea(parent);
			new Label(area, SWT.NONE).setText(message);
			Text text = new Text(area, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
			text.setText(String.join(";\n", statements)); //$NON-NLS-1$
			GridData data = new GridData(GridData.FILL_BOTH);
			data.widthHint = 500;
			data.heightHint = 120;
			text.setLayoutData(data);
			return area;
		}

		public List<String> getSQLStatements() {
			return statements;
		}
	}

	/** Runs the statements on the connection of the named connection profile. */
	public static void executeDDL(CommonViewer viewer, String profileName, DropData data, List<String> statements) {
		Ddl.run((Connection) ProfileManager.getInstance().getProfileByName(profileName)
				.getManagedConnection(Connection.class.getName()).getConnection().getRawConnection(), statements);
	}
}
