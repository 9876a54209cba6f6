// Stand-in for Sapphire's SapphirePropertyPage: a workbench property page showing the fields of a form definition over an element;
// it names its first empty required value and is invalid (OK disabled) until it is given.
package org.eclipse.sapphire.ui.forms.swt;

import org.eclipse.sapphire.Element;
import org.eclipse.sapphire.ui.def.DefinitionLoader;
import org.eclipse.sapphire.ui.def.FormDef;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.dialogs.PropertyPage;

public class SapphirePropertyPage extends PropertyPage {

	private Element element;
	private FormDef form;

	protected void init(Element element, DefinitionLoader.Reference<FormDef> definition) {
		this.element = element;
		this.form = definition.resolve();
	}

	@Override
	protected Control createContents(Composite parent) {
		return Fields.create(parent, element, form, () -> {
			final String missing = Fields.missing(element, form);
			setErrorMessage(missing);
			setValid(missing == null);
		});
	}
}
