// Stand-in for Sapphire's Element: the base of the model interfaces; ElementType.instantiate() implements them.
package org.eclipse.sapphire;

public interface Element {

	/** Replaces every property of this element by a copy of the source's (list items are copied too). */
	void copy(Element source);

	/** The resource of the root element; save() writes the root to its file. */
	Resource resource();
}
