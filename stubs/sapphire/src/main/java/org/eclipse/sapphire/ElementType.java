// Stand-in for Sapphire's ElementType: makes elements of a model interface (a proxy over a property map).
package org.eclipse.sapphire;

import java.io.File;

import org.eclipse.sapphire.modeling.ResourceStoreException;

public final class ElementType {

	private final Class<?> type;

	public ElementType(Class<?> type) {
		this.type = type;
	}

	/** A new element kept in memory only (its resource's save() writes nothing). */
	@SuppressWarnings("unchecked")
	public <T extends Element> T instantiate() {
		return (T) new ElementImpl(type, null).proxy;
	}

	/** A root element bound to an XML file: read from it when the file exists, written to it by resource().save(). */
	@SuppressWarnings("unchecked")
	public <T extends Element> T instantiate(File file) throws ResourceStoreException {
		final ElementImpl root = new ElementImpl(type, null);
		root.resource = new Resource(root, file);
		if (file.exists()) {
			root.resource.load();
		}
		return (T) root.proxy;
	}
}
