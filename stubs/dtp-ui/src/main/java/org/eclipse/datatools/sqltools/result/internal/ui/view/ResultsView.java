// Stand-in for DTP's SQL Results view: lists the served results model's instances, newest selected, and shows the
// selected one's result sets as tables and its messages as text.
package org.eclipse.datatools.sqltools.result.internal.ui.view;

import java.util.Iterator;
import java.util.List;

import org.eclipse.datatools.sqltools.result.IResultSetObject;
import org.eclipse.datatools.sqltools.result.IResultSetRow;
import org.eclipse.datatools.sqltools.result.OperationCommand;
import org.eclipse.datatools.sqltools.result.ResultsViewAPI;
import org.eclipse.datatools.sqltools.result.core.IResultManagerListener;
import org.eclipse.datatools.sqltools.result.internal.core.IResultManager;
import org.eclipse.datatools.sqltools.result.model.IResultInstance;
import org.eclipse.datatools.sqltools.result.model.ResultItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.part.ViewPart;

/**
 * Each listener event rebuilds the list asynchronously on the UI thread from the manager's current
 * instances and selects the last one. Any selection the user made is reset. show then disposes the
 * right pane's children and rebuilds them for the selected instance: a table per result set, a
 * label per other item (update counts read as rows affected), then a label per failure throwable.
 * An empty list leaves the pane empty.
 */
public class ResultsView extends ViewPart {
	private final IResultManager manager = ResultsViewAPI.getInstance().getResultManager();
	private org.eclipse.swt.widgets.List list;
	private Composite items;
	private IResultInstance[] results = {};
	private final IResultManagerListener listener = new IResultManagerListener() {
		public void resultInstanceCreated(IResultInstance r) {
			refresh();
		}

		public void resultInstanceRemoved(IResultInstance r) {
			refresh();
		}

		public void resultInstancesRemoved(IResultInstance[] r) {
			refresh();
		}

		public void resultInstanceAppended(IResultInstance r, ResultItem i, int index) {
			refresh();
		}

		public void allResultInstancesRemoved() {
			refresh();
		}

		public void resultInstanceStatusUpdated(IResultInstance r) {
			refresh();
		}

		public void resultInstanceReset(IResultInstance r) {
			refresh();
		}

		public void parametersShow(IResultInstance r, List p) {
			refresh();
		}
	};

	@Override
	public void createPartControl(Composite parent) {
		SashForm sash = new SashForm(parent, SWT.HORIZONTAL);
		list = new org.eclipse.swt.widgets.List(sash, SWT.BORDER | SWT.V_SCROLL);
		items = new Composite(sash, SWT.NONE);
		items.setLayout(new GridLayout());
		sash.setWeights(1, 3);
		list.addListener(SWT.Selection, e -> show());
		manager.addResultManagerListener(listener);
		refresh();
	}

	private void refresh() {
		Display.getDefault().asyncExec(() -> {
			if (list.isDisposed()) {
				return;
			}
			results = manager.getAllResults();
			list.removeAll();
			for (IResultInstance r : results) {
				list.add(r.getOperationCommand().getDisplayString() + " - " + OperationCommand.getStatusString(r.getStatus())); //$NON-NLS-1$
			}
			list.select(results.length - 1);
			show();
		});
	}

	private void show() {
		for (Control c : items.getChildren()) {
			c.dispose();
		}
		int i = list.getSelectionIndex();
		for (int k = 0; i >= 0 && k < results[i].getItemCount(); k++) {
			ResultItem item = results[i].getItem(k);
			Object o = item.getResultObject();
			if (o instanceof IResultSetObject rs) {
				Table t = new Table(items, SWT.BORDER | SWT.FULL_SELECTION);
				t.setHeaderVisible(true);
				t.setLayoutData(new GridData(GridData.FILL_BOTH));
				for (String n : rs.getColumnNames()) {
					TableColumn c = new TableColumn(t, SWT.NONE);
					c.setText(n);
					c.setWidth(120);
				}
				for (Iterator<?> it = rs.getAllRecords(); it.hasNext();) {
					TableItem row = new TableItem(t, SWT.NONE);
					Object[] d = ((IResultSetRow) it.next()).getData();
					for (int c = 0; c < d.length; c++) {
						row.setText(c, String.valueOf(d[c]));
					}
				}
			} else {
				new Label(items, SWT.WRAP).setText(item.getResultType() == ResultItem.UPDATE_COUNT ? o + " row(s) affected" : String.valueOf(o)); //$NON-NLS-1$
			}
		}
		for (Throwable t : i >= 0 ? results[i].getFailThrowables() : new Throwable[0]) {
			new Label(items, SWT.WRAP).setText(t.toString());
		}
		items.layout();
	}

	@Override
	public void setFocus() {
		list.setFocus();
	}

	@Override
	public void dispose() {
		manager.removeResultManagerListener(listener);
		super.dispose();
	}
}
