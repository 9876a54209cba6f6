// Stand-in for Sapphire's Listener: receives events.
package org.eclipse.sapphire;

public abstract class Listener {

	public abstract void handle(Event event);
}
