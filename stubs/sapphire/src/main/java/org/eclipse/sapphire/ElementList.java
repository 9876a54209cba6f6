// Stand-in for Sapphire's ElementList: the child elements of a list property.
package org.eclipse.sapphire;

import java.util.AbstractList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ElementList<T extends Element> extends AbstractList<T> {

	private final ElementImpl owner;
	private final Class<?> itemType;
	private final List<T> items = new CopyOnWriteArrayList<>();

	ElementList(ElementImpl owner, Class<?> itemType) {
		this.owner = owner;
		this.itemType = itemType;
	}

	/** Adds a new child element at the end and returns it. */
	@SuppressWarnings("unchecked")
	public T insert() {
		final T item = (T) new ElementImpl(itemType, owner).proxy;
		items.add(item);
		return item;
	}

	@Override
	public T get(int index) {
		return items.get(index);
	}

	@Override
	public int size() {
		return items.size();
	}

	@Override
	public T remove(int index) {
		return items.remove(index);
	}
}
