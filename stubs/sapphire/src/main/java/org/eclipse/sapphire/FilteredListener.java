// Stand-in for Sapphire's FilteredListener: passes on only the events of its type argument.
package org.eclipse.sapphire;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class FilteredListener<T extends Event> extends Listener {

	private final Class<?> eventType;

	protected FilteredListener() {
		Class<?> found = Event.class;
		for (Class<?> c = getClass(); c != FilteredListener.class; c = c.getSuperclass()) {
			final Type sup = c.getGenericSuperclass();
			if (sup instanceof ParameterizedType p && p.getRawType() == FilteredListener.class) {
				final Type arg = p.getActualTypeArguments()[0];
				if (arg instanceof Class<?> cls) {
					found = cls;
				} else if (arg instanceof ParameterizedType pa) {
					found = (Class<?>) pa.getRawType();
				}
			}
		}
		eventType = found;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void handle(Event event) {
		if (eventType.isInstance(event)) {
			handleTypedEvent((T) event);
		}
	}

	protected abstract void handleTypedEvent(T event);
}
