// Stand-in for the database tools' Open action: lists the selected catalog objects with their type and owner.
package oracle.eclipse.tools.database.ui.actions;

import oracle.eclipse.tools.database.connectivity.catalog.OracleSchema;

import org.eclipse.datatools.modelbase.sql.schema.SQLObject;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.navigator.CommonNavigator;

public class ObjectListAction {
	private final CommonNavigator view;

	public ObjectListAction(CommonNavigator view) {
		this.view = view;
	}

	/** Opens a dialog listing each selected object's name, type and owner; the two flags are not used. */
	public void processSelection(IStructuredSelection selection, boolean edit, boolean newEditor) {
		new Dialog(view.getSite().getShell()) {
			@Override
			protected void configureShell(Shell shell) {
				super.configureShell(shell);
				shell.setText("Object List"); //$NON-NLS-1$
			}

			@Override
			protected Control createDialogArea(Composite parent) {
				Composite area = (Composite) super.createDialogArea(parent);
				Table table = new Table(area, SWT.BORDER | SWT.FULL_SELECTION);
				table.setHeaderVisible(true);
				table.setLayoutData(new GridData(GridData.FILL_BOTH));
				for (String header : new String[] { "Name", "Type", "Owner" }) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					TableColumn column = new TableColumn(table, SWT.NONE);
					column.setText(header);
					column.setWidth(160);
				}
				for (Object o : selection.toList()) {
					String type = Ddl.type(o);
					OracleSchema owner = Ddl.schema(view.getCommonViewer(), o);
					new TableItem(table, SWT.NONE).setText(new String[] { ((SQLObject) o).getName(),
							type != null ? type : o.getClass().getSimpleName().replaceFirst("^Oracle", ""), owner == null ? "" : owner.getName() }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}
				return area;
			}

			@Override
			protected void createButtonsForButtonBar(Composite parent) {
				createButton(parent, IDialogConstants.OK_ID, IDialogConstants.CLOSE_LABEL, true);
			}
		}.open();
	}
}
