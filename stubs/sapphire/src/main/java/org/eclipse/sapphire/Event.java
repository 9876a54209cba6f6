// Stand-in for Sapphire's Event: the base type of the events passed to listeners.
package org.eclipse.sapphire;

public class Event {
}
