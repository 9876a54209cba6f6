// Stand-in for DTP's table data editor: the table's rows, read and saved by the served TableDataImpl, in a grid
// edited in place, whose popup menu inserts and deletes rows; Save writes the edits in one transaction. Read-only table
// data (a view that cannot be updated) is only shown.
package org.eclipse.datatools.sqltools.data.internal.ui.editor;

import java.util.Objects;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.datatools.sqltools.data.internal.core.common.Output;
import org.eclipse.datatools.sqltools.data.internal.core.editor.IRowData;
import org.eclipse.datatools.sqltools.data.internal.core.editor.TableDataImpl;
import org.eclipse.datatools.sqltools.internal.ReadOnlyEditor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;

public class TableDataEditor extends ReadOnlyEditor {
	private TableDataImpl data;
	private TableViewer viewer;
	private boolean dirty;

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		super.init(site, input);
		try {
			load();
		} catch (Exception e) {
			throw new PartInitException(e.toString(), e);
		}
	}

	private void load() throws Exception {
		data = new TableDataImpl(((TableDataEditorInput) getEditorInput()).getTable());
	}

	@Override
	public void createPartControl(Composite parent) {
		viewer = new TableViewer(parent, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
		Table grid = viewer.getTable();
		grid.setHeaderVisible(true);
		grid.setLinesVisible(true);
		TextCellEditor text = new TextCellEditor(grid);
		for (int c = 0; c < data.getColumnCount(); c++) {
			int col = c;
			TableViewerColumn column = new TableViewerColumn(viewer, SWT.NONE);
			column.getColumn().setText(data.getColumnHeader(c));
			column.getColumn().setWidth(120);
			column.setLabelProvider(new ColumnLabelProvider() {
				@Override
				public String getText(Object row) {
					return label(row, col);
				}
			});
			column.setEditingSupport(new EditingSupport(viewer) {
				@Override
				protected boolean canEdit(Object row) {
					return !data.isReadonly();
				}

				@Override
				protected CellEditor getCellEditor(Object row) {
					return text;
				}

				@Override
				protected Object getValue(Object row) {
					return label(row, col);
				}

				/** NULL sets NULL; a value that the column's type cannot take (its accessor gives null) is refused. */
				@Override
				protected void setValue(Object row, Object value) {
					if (!value.equals(label(row, col))) {
						Object typed = "NULL".equals(value) ? null : data.getColumnDataAccessor(col).deserialize((String) value, data.getColumnType(col)); //$NON-NLS-1$
						if (typed == null && !"NULL".equals(value)) { //$NON-NLS-1$
							MessageDialog.openError(getSite().getShell(), "Edit Table Data", "'" + value + "' is not a value of column " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
									+ data.getColumnName(col) + " (" + data.getColumnTypeName(col) + ")."); //$NON-NLS-1$ //$NON-NLS-2$
							return;
						}
						((IRowData) row).updateValue(col, typed);
						changed();
					}
				}
			});
		}
		viewer.setContentProvider((IStructuredContentProvider) input -> data.getRows().toArray());
		viewer.setInput(data);
		control = grid;
		if (data.isReadonly()) {
			return;
		}
		Menu menu = new Menu(grid);
		item(menu, "Insert Row", () -> { //$NON-NLS-1$
			IRowData row = data.insertRow();
			changed();
			viewer.editElement(row, 0);
		});
		item(menu, "Delete Row", () -> { //$NON-NLS-1$
			for (Object row : viewer.getStructuredSelection()) {
				data.deleteRow((IRowData) row);
				changed();
			}
		});
		grid.setMenu(menu);
	}

	private static void item(Menu menu, String label, Runnable action) {
		MenuItem item = new MenuItem(menu, SWT.PUSH);
		item.setText(label);
		item.addListener(SWT.Selection, e -> action.run());
	}

	private String label(Object row, int c) {
		return Objects.toString(data.getColumnDataAccessor(c).getLabel(((IRowData) row).getValue(c), data.getColumnType(c)), "NULL"); //$NON-NLS-1$
	}

	private void changed() {
		viewer.refresh();
		dirty = true;
		firePropertyChange(PROP_DIRTY);
	}

	/** Saves the edits in one transaction and shows the table as saved; on a database error shows it and keeps the edits. */
	@Override
	public void doSave(IProgressMonitor monitor) {
		StringBuilder out = new StringBuilder();
		try {
			if (data.save(s -> out.append(s).append('\n')) != Output.STATUS_FAILED) {
				load();
				viewer.setInput(data);
				dirty = false;
				firePropertyChange(PROP_DIRTY);
				return;
			}
		} catch (Exception e) {
			out.append(e);
		}
		monitor.setCanceled(true);
		// the statements run and the database's error, without the stack trace the error's text may carry
		MessageDialog.openError(getSite().getShell(), "Save Table Data", out.toString().replaceAll("\n\tat .*", "").trim()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	@Override
	public boolean isDirty() {
		return dirty;
	}

	@Override
	public void dispose() {
		data.dispose();
		super.dispose();
	}
}
