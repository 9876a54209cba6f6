// Stand-in for Sapphire's form definition: a titled list of property fields read from an .sdef file (also a wizard page).
package org.eclipse.sapphire.ui.def;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class FormDef {

	/** One field: the property it edits, its label and how it is shown. */
	public record Field(String property, String label, boolean password, boolean readOnly, String item, List<String> values) {
	}

	private final String title;
	private final String description;
	private final List<Field> fields = new ArrayList<>();

	FormDef(Element e) {
		title = e.getAttribute("title"); //$NON-NLS-1$
		description = e.getAttribute("description"); //$NON-NLS-1$
		final NodeList list = e.getElementsByTagName("property"); //$NON-NLS-1$
		for (int i = 0; i < list.getLength(); i++) {
			final Element p = (Element) list.item(i);
			final String values = p.getAttribute("values"); //$NON-NLS-1$
			fields.add(new Field(p.getAttribute("name"), p.getAttribute("label"), //$NON-NLS-1$ //$NON-NLS-2$
					Boolean.parseBoolean(p.getAttribute("password")), Boolean.parseBoolean(p.getAttribute("readonly")), //$NON-NLS-1$ //$NON-NLS-2$
					p.getAttribute("item"), values.isEmpty() ? List.of() : List.of(values.split(",")))); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	public String title() {
		return title;
	}

	public String description() {
		return description;
	}

	public List<Field> fields() {
		return fields;
	}
}
