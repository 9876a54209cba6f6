// Stand-in for DTP's table data editor: the table's rows, read by the served TableDataImpl, in a read-only grid.
package org.eclipse.datatools.sqltools.data.internal.ui.editor;

import java.util.Objects;

import org.eclipse.datatools.sqltools.data.internal.core.editor.IRowData;
import org.eclipse.datatools.sqltools.data.internal.core.editor.TableDataImpl;
import org.eclipse.datatools.sqltools.internal.ReadOnlyEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;

public class TableDataEditor extends ReadOnlyEditor {
	private TableDataImpl data;

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		super.init(site, input);
		try {
			data = new TableDataImpl(((TableDataEditorInput) input).getTable());
		} catch (Exception e) {
			throw new PartInitException(e.toString(), e);
		}
	}

	@Override
	public void createPartControl(Composite parent) {
		Table grid = new Table(parent, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
		grid.setHeaderVisible(true);
		grid.setLinesVisible(true);
		for (int c = 0; c < data.getColumnCount(); c++) {
			TableColumn col = new TableColumn(grid, SWT.NONE);
			col.setText(data.getColumnHeader(c));
			col.setWidth(120);
		}
		for (Object r : data.getRows()) {
			TableItem item = new TableItem(grid, SWT.NONE);
			for (int c = 0; c < data.getColumnCount(); c++) {
				item.setText(c, Objects.toString(data.getColumnDataAccessor(c).getLabel(((IRowData) r).getValue(c), data.getColumnType(c)), "NULL")); //$NON-NLS-1$
			}
		}
		control = grid;
	}

	@Override
	public void dispose() {
		data.dispose();
		super.dispose();
	}
}
