// Stand-in for the database tools' schema editor (editor id "SqlSchemaEditor"): lists the tables of one schema with
// their columns (views left out); column names can be edited, and Save renames them in the database.
package oracle.eclipse.tools.database.ui.schemaedtior;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.datatools.connectivity.sqm.core.rte.ICatalogObject;
import org.eclipse.datatools.modelbase.sql.schema.Schema;
import org.eclipse.datatools.modelbase.sql.tables.Column;
import org.eclipse.datatools.modelbase.sql.tables.Table;
import org.eclipse.datatools.modelbase.sql.tables.ViewTable;
import org.eclipse.datatools.sqltools.internal.ReadOnlyEditor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;

public class SqlSchemaEditor extends ReadOnlyEditor {
	private static final String[] HEADERS = { "Name", "Type", "Nullable" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	private final Map<Column, String> renames = new LinkedHashMap<>();
	private Schema schema;
	private TreeViewer viewer;

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		super.init(site, input);
		schema = input.getAdapter(Schema.class);
	}

	/** Selects and expands the schema's table of that name. */
	public void setInitialSelection(Table table) {
		for (Object t : schema.getTables()) {
			if (((Table) t).getName().equals(table.getName())) {
				viewer.setExpandedState(t, true);
				viewer.setSelection(new StructuredSelection(t), true);
			}
		}
	}

	@Override
	public void createPartControl(Composite parent) {
		viewer = new TreeViewer(parent, SWT.BORDER | SWT.FULL_SELECTION);
		viewer.getTree().setHeaderVisible(true);
		for (int i = 0; i < HEADERS.length; i++) {
			final int index = i;
			TreeViewerColumn column = new TreeViewerColumn(viewer, SWT.NONE);
			column.getColumn().setText(HEADERS[i]);
			column.getColumn().setWidth(200);
			column.setLabelProvider(new ColumnLabelProvider() {
				@Override
				public String getText(Object element) {
					return text(element, index);
				}
			});
			if (i == 0) {
				column.setEditingSupport(new EditingSupport(viewer) {
					@Override
					protected boolean canEdit(Object element) {
						return element instanceof Column;
					}

					@Override
					protected CellEditor getCellEditor(Object element) {
						return new TextCellEditor(viewer.getTree());
					}

					@Override
					protected Object getValue(Object element) {
						return text(element, 0);
					}

					@Override
					protected void setValue(Object element, Object value) {
						rename((Column) element, (String) value);
					}
				});
			}
		}
		viewer.setContentProvider(new ITreeContentProvider() {
			@Override
			public Object[] getElements(Object input) {
				return ((Schema) input).getTables().stream().filter(t -> !(t instanceof ViewTable)).toArray();
			}

			@Override
			public Object[] getChildren(Object element) {
				return element instanceof Table t ? t.getColumns().toArray() : new Object[0];
			}

			@Override
			public Object getParent(Object element) {
				return element instanceof Column c ? c.getTable() : null;
			}

			@Override
			public boolean hasChildren(Object element) {
				return element instanceof Table;
			}
		});
		viewer.setInput(schema);
		getSite().setSelectionProvider(viewer);
		control = viewer.getControl();
	}

	private String text(Object element, int index) {
		if (element instanceof Column c) {
			return index == 0 ? renames.getOrDefault(c, c.getName())
					: index == 1 ? c.getDataType() == null ? "" : c.getDataType().getName() : c.isNullable() ? "Yes" : "No"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		return index == 0 ? ((Table) element).getName() : ""; //$NON-NLS-1$
	}

	/** Holds a new name for the column until Save; the column's own name drops the edit. */
	private void rename(Column column, String name) {
		if (name.isEmpty() || name.equals(column.getName())) {
			renames.remove(column);
		} else {
			renames.put(column, name);
		}
		viewer.update(column, null);
		firePropertyChange(PROP_DIRTY);
	}

	/** Renames the edited columns (ALTER TABLE ... RENAME COLUMN); a failure shows the database's error and stays dirty. */
	@Override
	public void doSave(IProgressMonitor monitor) {
		Set<Table> changed = new HashSet<>();
		try (Statement st = ((ICatalogObject) schema).getConnection().createStatement()) {
			for (Iterator<Map.Entry<Column, String>> it = renames.entrySet().iterator(); it.hasNext();) {
				Map.Entry<Column, String> e = it.next();
				Table table = e.getKey().getTable();
				st.execute("ALTER TABLE " + quote(schema.getName()) + '.' + quote(table.getName()) + " RENAME COLUMN " //$NON-NLS-1$ //$NON-NLS-2$
						+ quote(e.getKey().getName()) + " TO " + quote(e.getValue())); //$NON-NLS-1$
				changed.add(table);
				it.remove();
			}
		} catch (SQLException e) {
			MessageDialog.openError(getSite().getShell(), "Database Error", e.getMessage()); //$NON-NLS-1$
			monitor.setCanceled(true);
		}
		for (Table table : changed) {
			((ICatalogObject) table).refresh();
		}
		viewer.refresh();
		firePropertyChange(PROP_DIRTY);
	}

	private static String quote(String identifier) {
		return '"' + identifier.replace("\"", "\"\"") + '"'; //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public boolean isDirty() {
		return !renames.isEmpty();
	}
}
