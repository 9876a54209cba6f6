// Stand-in for Sapphire's element implementation: the proxy handler behind every model interface, backed by a property map.
package org.eclipse.sapphire;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

final class ElementImpl implements InvocationHandler {

	final Class<?> type;
	final ElementImpl parent;
	final Element proxy;
	final Map<String, Object> props = new ConcurrentSkipListMap<>();
	Resource resource;

	ElementImpl(Class<?> type, ElementImpl parent) {
		this.type = type;
		this.parent = parent;
		proxy = (Element) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, this);
	}

	static ElementImpl of(Object element) {
		return (ElementImpl) Proxy.getInvocationHandler(element);
	}

	/** The getter of a property (getX or isX), or null. */
	Method getter(String name) {
		for (String prefix : new String[] { "get", "is" }) { //$NON-NLS-1$ //$NON-NLS-2$
			try {
				return type.getMethod(prefix + name);
			} catch (NoSuchMethodException e) {
				// try the next prefix
			}
		}
		return null;
	}

	/** The type argument of the getter's Value or ElementList. */
	static Class<?> argument(Method getter) {
		final Type t = ((ParameterizedType) getter.getGenericReturnType()).getActualTypeArguments()[0];
		return (Class<?>) (t instanceof ParameterizedType p ? p.getRawType() : t);
	}

	@SuppressWarnings("unchecked")
	ElementList<Element> list(String name) {
		return (ElementList<Element>) props.computeIfAbsent(name, n -> new ElementList<>(this, argument(getter(n))));
	}

	@Override
	public Object invoke(Object self, Method m, Object[] args) {
		final String n = m.getName();
		if (m.getDeclaringClass() == Object.class) {
			return switch (n) {
			case "equals" -> self == args[0]; //$NON-NLS-1$
			case "hashCode" -> System.identityHashCode(self); //$NON-NLS-1$
			default -> type.getSimpleName() + props;
			};
		}
		if (n.equals("copy")) { //$NON-NLS-1$
			copy(of(args[0]));
			return null;
		}
		if (n.equals("resource")) { //$NON-NLS-1$
			ElementImpl root = this;
			while (root.parent != null) {
				root = root.parent;
			}
			if (root.resource == null) {
				root.resource = new Resource(root, null);
			}
			return root.resource;
		}
		if (n.startsWith("set")) { //$NON-NLS-1$
			if (args[0] == null) {
				props.remove(n.substring(3));
			} else {
				props.put(n.substring(3), args[0]);
			}
			return null;
		}
		final String name = n.substring(n.startsWith("is") ? 2 : 3); //$NON-NLS-1$
		if (m.getReturnType() == ElementList.class) {
			return list(name);
		}
		// Each read builds a new Value over the property map, so two reads of one property are
		// never the same object; Sapphire returns one property object per element and name.
		return new Value<Object>(this, name, argument(m));
	}

	private void copy(ElementImpl source) {
		if (source == this) {
			return;
		}
		props.clear();
		for (Map.Entry<String, Object> e : source.props.entrySet()) {
			if (e.getValue() instanceof ElementList<?> items) {
				final ElementList<Element> mine = list(e.getKey());
				for (Element item : items) {
					of(mine.insert()).copy(of(item));
				}
			} else {
				props.put(e.getKey(), e.getValue());
			}
		}
	}
}
