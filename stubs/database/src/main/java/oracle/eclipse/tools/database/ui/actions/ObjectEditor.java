// Stand-in for the database tools' object editor: read-only, titled with the object's name; a table's or view's columns
// with their types above the object's DDL from its database's DDL generator. Reusable: Open shows another object in it.
package oracle.eclipse.tools.database.ui.actions;

import java.util.List;

import org.eclipse.datatools.connectivity.sqm.core.containment.ContainmentServiceImpl;
import org.eclipse.datatools.connectivity.sqm.core.definition.DatabaseDefinition;
import org.eclipse.datatools.connectivity.sqm.core.rte.ICatalogObject;
import org.eclipse.datatools.connectivity.sqm.internal.core.RDBCorePlugin;
import org.eclipse.datatools.modelbase.sql.datatypes.PredefinedDataType;
import org.eclipse.datatools.modelbase.sql.schema.Database;
import org.eclipse.datatools.modelbase.sql.schema.SQLObject;
import org.eclipse.datatools.modelbase.sql.tables.Column;
import org.eclipse.datatools.modelbase.sql.tables.Table;
import org.eclipse.datatools.sqltools.ddlgen.internal.ui.wizards.FEWizard;
import org.eclipse.datatools.sqltools.internal.ReadOnlyEditor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IReusableEditor;

@SuppressWarnings("restriction")
public class ObjectEditor extends ReadOnlyEditor implements IReusableEditor {
	static final String ID = "oracle.eclipse.tools.database.ui.ObjectEditor"; //$NON-NLS-1$
	private SashForm sash;
	private org.eclipse.swt.widgets.Table columns;
	private Text ddl;

	@Override
	public void createPartControl(Composite parent) {
		sash = new SashForm(parent, SWT.VERTICAL);
		columns = new org.eclipse.swt.widgets.Table(sash, SWT.BORDER | SWT.FULL_SELECTION);
		columns.setHeaderVisible(true);
		for (String header : new String[] { "Column", "Type" }) { //$NON-NLS-1$ //$NON-NLS-2$
			new TableColumn(columns, SWT.NONE).setText(header);
		}
		ddl = new Text(sash, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
		ddl.setFont(JFaceResources.getTextFont());
		control = ddl;
		show();
	}

	@Override
	public void setInput(IEditorInput input) {
		super.setInput(input);
		setPartName(input.getName());
		if (ddl != null) {
			show();
		}
	}

	/** Shows the columns (of a table or view) and the DDL of the input's object. */
	private void show() {
		SQLObject o = getEditorInput().getAdapter(SQLObject.class);
		DatabaseDefinition def = RDBCorePlugin.getDefault().getDatabaseDefinitionRegistry().getDefinition(
				(Database) (o instanceof ICatalogObject c ? c.getCatalogDatabase() : ContainmentServiceImpl.INSTANCE.getRootElement(o)));
		columns.removeAll();
		for (Object c : o instanceof Table t ? t.getColumns() : List.of()) {
			Column col = (Column) c;
			new TableItem(columns, SWT.NONE).setText(new String[] { col.getName(), col.getContainedType() instanceof PredefinedDataType p
					? def.getPredefinedDataTypeFormattedName(p) : col.getDataType().getName() });
		}
		for (TableColumn c : columns.getColumns()) {
			c.pack();
		}
		sash.setMaximizedControl(o instanceof Table ? null : ddl);
		ddl.setText(FEWizard.generate(List.of(o)));
	}
}
