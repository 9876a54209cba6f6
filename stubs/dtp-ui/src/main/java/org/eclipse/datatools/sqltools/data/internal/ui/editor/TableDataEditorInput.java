// Stand-in for DTP's TableDataEditorInput: the table data editor's input, holding the table.
package org.eclipse.datatools.sqltools.data.internal.ui.editor;

import java.util.Objects;

import org.eclipse.core.runtime.Platform;
import org.eclipse.datatools.modelbase.sql.tables.Table;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class TableDataEditorInput implements IEditorInput {
	private final Table table;

	public TableDataEditorInput(Table table) {
		this.table = table;
	}

	public Table getTable() {
		return table;
	}

	@Override
	public boolean exists() {
		return false;
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	@Override
	public String getName() {
		return table.getName();
	}

	@Override
	public IPersistableElement getPersistable() {
		return null;
	}

	@Override
	public String getToolTipText() {
		return table.getSchema() == null ? table.getName() : table.getSchema().getName() + "." + table.getName(); //$NON-NLS-1$
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		return Platform.getAdapterManager().getAdapter(this, adapter);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof TableDataEditorInput t && Objects.equals(table, t.table);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(table);
	}
}
