// Stand-in for Sapphire's Value: a live view of one property of an element.
package org.eclipse.sapphire;

public final class Value<T> {

	private final ElementImpl owner;
	private final String name;
	private final Class<?> type;

	Value(ElementImpl owner, String name, Class<?> type) {
		this.owner = owner;
		this.name = name;
		this.type = type;
	}

	/** The stored value; an unset Boolean property reads as false. */
	@SuppressWarnings("unchecked")
	public T content() {
		final Object v = owner.props.get(name);
		// An unset Boolean reads as false here, while Sapphire gives null unless a default value
		// is declared.
		return (T) (v == null && type == Boolean.class ? Boolean.FALSE : v);
	}

	public boolean empty() {
		return owner.props.get(name) == null;
	}

	public void clear() {
		owner.props.remove(name);
	}

	@Override
	public String toString() {
		return String.valueOf(content());
	}
}
