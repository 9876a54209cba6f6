// Stand-in for DTP's ProcEditorInput: the routine editor's input, holding the routine's ProcIdentifier.
package org.eclipse.datatools.sqltools.routineeditor.ui;

import org.eclipse.datatools.sqltools.core.ProcIdentifier;
import org.eclipse.datatools.sqltools.internal.ObjectEditorInput;

public class ProcEditorInput extends ObjectEditorInput {
	private final ProcIdentifier proc;

	public ProcEditorInput(ProcIdentifier proc) {
		super(proc);
		this.proc = proc;
	}

	public ProcIdentifier getProcIdentifier() {
		return proc;
	}

	@Override
	public String getName() {
		return proc == null ? "" : proc.toString(); //$NON-NLS-1$
	}

	@Override
	public String getToolTipText() {
		return proc == null ? "" : proc.getProfileName() + " - " + proc; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
