// Stand-in for Sapphire's SapphireWizard: a JFace wizard with one page of fields per page of its definition, editing element();
// a page names its first empty required value and is incomplete until it is given; Finish waits for those of every page.
package org.eclipse.sapphire.ui.forms.swt;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.sapphire.Element;
import org.eclipse.sapphire.ElementType;
import org.eclipse.sapphire.modeling.ProgressMonitor;
import org.eclipse.sapphire.modeling.Status;
import org.eclipse.sapphire.ui.def.DefinitionLoader;
import org.eclipse.sapphire.ui.def.FormDef;
import org.eclipse.sapphire.ui.def.WizardDef;
import org.eclipse.swt.widgets.Composite;

public class SapphireWizard<M extends Element> extends Wizard {

	private final M element;
	private final WizardDef definition;

	public SapphireWizard(ElementType type, DefinitionLoader.Reference<WizardDef> definition) {
		this.element = type.instantiate();
		this.definition = definition.resolve();
		setWindowTitle(this.definition.title());
	}

	public M element() {
		return element;
	}

	@Override
	public void addPages() {
		for (FormDef page : definition.pages()) {
			final WizardPage p = new WizardPage(page.title()) {
				@Override
				public void createControl(Composite parent) {
					setControl(Fields.create(parent, element, page, () -> {
						final String missing = Fields.missing(element, page);
						setErrorMessage(missing);
						setPageComplete(missing == null);
					}));
				}
			};
			p.setTitle(page.title());
			p.setDescription(page.description());
			addPage(p);
		}
	}

	/** Finish also waits for the required values of the pages not shown yet. */
	@Override
	public boolean canFinish() {
		for (FormDef page : definition.pages()) {
			if (Fields.missing(element, page) != null) {
				return false;
			}
		}
		return super.canFinish();
	}

	@Override
	public boolean performFinish() {
		return performFinish(new ProgressMonitor()).ok();
	}

	protected Status performFinish(ProgressMonitor monitor) {
		return Status.createOkStatus();
	}
}
