// Stand-in for Sapphire's WizardDef: a wizard definition (title and pages) read from an .sdef file.
package org.eclipse.sapphire.ui.def;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class WizardDef {

	private final String title;
	private final List<FormDef> pages = new ArrayList<>();

	WizardDef(Element e) {
		title = e.getAttribute("title"); //$NON-NLS-1$
		final NodeList list = e.getElementsByTagName("page"); //$NON-NLS-1$
		for (int i = 0; i < list.getLength(); i++) {
			pages.add(new FormDef((Element) list.item(i)));
		}
	}

	public String title() {
		return title;
	}

	public List<FormDef> pages() {
		return pages;
	}
}
