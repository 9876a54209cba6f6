// Stand-in for DTP's TableDataEditorInput: the table data editor's input, holding the table.
package org.eclipse.datatools.sqltools.data.internal.ui.editor;

import org.eclipse.datatools.modelbase.sql.tables.Table;
import org.eclipse.datatools.sqltools.internal.ObjectEditorInput;

public class TableDataEditorInput extends ObjectEditorInput {
	private final Table table;

	public TableDataEditorInput(Table table) {
		super(table);
		this.table = table;
	}

	public Table getTable() {
		return table;
	}

	@Override
	public String getName() {
		return table.getName();
	}

	@Override
	public String getToolTipText() {
		return table.getSchema() == null ? table.getName() : table.getSchema().getName() + "." + table.getName(); //$NON-NLS-1$
	}
}
