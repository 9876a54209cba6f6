// Stand-in for Sapphire's LocalizableText: a text filled from its @Text annotation; {0}, {1}... are replaced by format.
package org.eclipse.sapphire;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public final class LocalizableText {

	private final String text;

	private LocalizableText(String text) {
		this.text = text;
	}

	public static void init(Class<?> cls) {
		for (Field f : cls.getDeclaredFields()) {
			final Text t = f.getAnnotation(Text.class);
			if (t != null && Modifier.isStatic(f.getModifiers()) && f.getType() == LocalizableText.class) {
				try {
					f.setAccessible(true);
					f.set(null, new LocalizableText(t.value()));
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}

	public String text() {
		return text;
	}

	public String format(Object... args) {
		String s = text;
		for (int i = 0; i < args.length; i++) {
			s = s.replace("{" + i + "}", String.valueOf(args[i])); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return s;
	}

	@Override
	public String toString() {
		return text;
	}
}
