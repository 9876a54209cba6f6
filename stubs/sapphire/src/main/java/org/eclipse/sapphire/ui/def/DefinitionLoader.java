// Stand-in for Sapphire's DefinitionLoader: reads the .sdef file beside a class and hands out its wizard and form definitions.
package org.eclipse.sapphire.ui.def;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class DefinitionLoader {

	private final Element root;

	private DefinitionLoader(Element root) {
		this.root = root;
	}

	public static DefinitionLoader sdef(Class<?> cls) {
		try (InputStream in = cls.getResourceAsStream(cls.getSimpleName() + ".sdef")) { //$NON-NLS-1$
			if (in == null) {
				throw new IllegalArgumentException("No " + cls.getSimpleName() + ".sdef"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			return new DefinitionLoader(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement());
		} catch (IllegalArgumentException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public Reference<WizardDef> wizard(String name) {
		return new Reference<>(new WizardDef(find("wizard", name))); //$NON-NLS-1$
	}

	public Reference<FormDef> form(String name) {
		return new Reference<>(new FormDef(find("form", name))); //$NON-NLS-1$
	}

	private Element find(String kind, String name) {
		final NodeList list = root.getElementsByTagName(kind);
		for (int i = 0; i < list.getLength(); i++) {
			final Element e = (Element) list.item(i);
			if (name.equals(e.getAttribute("id"))) { //$NON-NLS-1$
				return e;
			}
		}
		throw new IllegalArgumentException("No " + kind + " " + name); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** Stand-in for Sapphire's definition reference: a handle on one loaded definition. */
	public static final class Reference<T> {

		private final T def;

		Reference(T def) {
			this.def = def;
		}

		public T resolve() {
			return def;
		}
	}
}
