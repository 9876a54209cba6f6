// Stand-in for Sapphire's form renderer: one labelled field per property of a form definition, bound to the element.
package org.eclipse.sapphire.ui.forms.swt;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.sapphire.Element;
import org.eclipse.sapphire.ElementList;
import org.eclipse.sapphire.Value;
import org.eclipse.sapphire.modeling.annotations.Required;
import org.eclipse.sapphire.ui.def.FormDef;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

final class Fields {

	private Fields() {
	}

	/** The fields; changed runs now and after each edit of a value. */
	static Composite create(Composite parent, Element element, FormDef form, Runnable changed) {
		final Composite c = new Composite(parent, SWT.NONE);
		c.setLayout(new GridLayout(2, false));
		final Class<?> type = element.getClass().getInterfaces()[0];
		for (FormDef.Field f : form.fields()) {
			new Label(c, SWT.NONE).setText(f.label());
			final Method getter = getter(type, f.property());
			final Class<?> vt = argument(getter);
			final Object prop = call(getter, element);
			if (prop instanceof ElementList<?> list) {
				list(c, list, vt, f);
				continue;
			}
			final Value<?> value = (Value<?>) prop;
			final Method setter = method(type, "set" + f.property(), vt); //$NON-NLS-1$
			final List<String> choices = new ArrayList<>(f.values());
			if (vt.isEnum()) {
				for (Object o : vt.getEnumConstants()) {
					choices.add(((Enum<?>) o).name());
				}
			}
			if (vt == Boolean.class) {
				final Button b = new Button(c, SWT.CHECK);
				b.setSelection((Boolean) value.content());
				b.setEnabled(!f.readOnly());
				b.addListener(SWT.Selection, e -> {
					call(setter, element, b.getSelection());
					changed.run();
				});
			} else if (!choices.isEmpty()) {
				final Combo combo = new Combo(c, SWT.READ_ONLY);
				combo.setItems(choices.stream().map(s -> s.replaceAll("(?<=[a-z])(?=[A-Z])", " ")).toArray(String[]::new)); //$NON-NLS-1$ //$NON-NLS-2$
				combo.setEnabled(!f.readOnly());
				combo.addListener(SWT.Selection, e -> {
					call(setter, element, parse(vt, choices.get(combo.getSelectionIndex())));
					changed.run();
				});
				final Object v = value.content();
				combo.select(v == null ? 0 : choices.indexOf(v instanceof Enum<?> en ? en.name() : v.toString()));
				// Showing a combo whose property is empty stores its first choice in the element,
				// so merely opening the form changes the model; Sapphire leaves the property empty
				// until the user picks a choice.
				if (v == null && !f.readOnly()) {
					call(setter, element, parse(vt, choices.get(0)));
				}
			} else {
				final Text t = new Text(c, SWT.BORDER | (f.password() ? SWT.PASSWORD : 0) | (f.readOnly() ? SWT.READ_ONLY : 0));
				t.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
				t.setText(value.empty() ? "" : value.content().toString()); //$NON-NLS-1$
				t.addModifyListener(e -> {
					// Text that is not a number leaves the property at its last valid value;
					// Sapphire would keep the typed text and mark it as malformed.
					try {
						call(setter, element, t.getText().isEmpty() ? null : parse(vt, t.getText()));
					} catch (NumberFormatException ex) {
						// keep the last valid number
					}
					changed.run();
				});
			}
		}
		changed.run();
		return c;
	}

	/** "<label> must be specified." for the first field of the form whose value is required and empty, or null. */
	static String missing(Element element, FormDef form) {
		final Class<?> type = element.getClass().getInterfaces()[0];
		for (FormDef.Field f : form.fields()) {
			final Method getter = getter(type, f.property());
			final Required r = getter.getAnnotation(Required.class);
			if (r != null && ((Value<?>) call(getter, element)).empty() && holds(r.value(), element, type)) {
				return f.label().replaceAll(":$", "") + " must be specified."; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
		}
		return null;
	}

	/** Whether a @Required condition holds: "${ Property == 'Value' }" compares that property's content; anything else holds. */
	private static boolean holds(String condition, Element element, Class<?> type) {
		// Only the form ${ Property == 'Value' } is understood; any other expression, even
		// "false", counts as holding, so the field stays required, while Sapphire evaluates the
		// full expression language.
		final Matcher m = Pattern.compile("\\$\\{\\s*(\\w+)\\s*==\\s*'(.*)'\\s*\\}").matcher(condition); //$NON-NLS-1$
		return !m.matches() || m.group(2).equals(call(getter(type, m.group(1)), element).toString());
	}

	/** An editable list of names: each item is a child element whose property f.item() holds the name. */
	private static void list(Composite parent, ElementList<?> items, Class<?> itemType, FormDef.Field f) {
		final Method itemGetter = getter(itemType, f.item());
		final Method itemSetter = method(itemType, "set" + f.item(), String.class); //$NON-NLS-1$
		final Composite c = new Composite(parent, SWT.NONE);
		c.setLayout(new GridLayout(3, false));
		c.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		final Text name = new Text(c, SWT.BORDER);
		name.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		final Button add = new Button(c, SWT.PUSH);
		add.setText("Add"); //$NON-NLS-1$
		final Button remove = new Button(c, SWT.PUSH);
		remove.setText("Remove"); //$NON-NLS-1$
		final org.eclipse.swt.widgets.List shown = new org.eclipse.swt.widgets.List(c, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
		final GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
		gd.heightHint = 100;
		shown.setLayoutData(gd);
		for (Element item : items) {
			shown.add(String.valueOf(((Value<?>) call(itemGetter, item)).content()));
		}
		add.addListener(SWT.Selection, e -> {
			final String s = name.getText().trim();
			if (!s.isEmpty()) {
				call(itemSetter, items.insert(), s);
				shown.add(s);
				name.setText(""); //$NON-NLS-1$
			}
		});
		remove.addListener(SWT.Selection, e -> {
			final int i = shown.getSelectionIndex();
			if (i >= 0) {
				items.remove(i);
				shown.remove(i);
			}
		});
		for (org.eclipse.swt.widgets.Control w : c.getChildren()) {
			w.setEnabled(!f.readOnly());
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object parse(Class<?> type, String s) {
		if (type == Integer.class) {
			return Integer.valueOf(s.trim());
		}
		return type.isEnum() ? Enum.valueOf((Class) type, s) : s;
	}

	private static Method getter(Class<?> type, String property) {
		try {
			return type.getMethod("get" + property); //$NON-NLS-1$
		} catch (NoSuchMethodException e) {
			return method(type, "is" + property); //$NON-NLS-1$
		}
	}

	private static Class<?> argument(Method getter) {
		final Type t = ((ParameterizedType) getter.getGenericReturnType()).getActualTypeArguments()[0];
		return (Class<?>) (t instanceof ParameterizedType p ? p.getRawType() : t);
	}

	private static Method method(Class<?> type, String name, Class<?>... params) {
		try {
			return type.getMethod(name, params);
		} catch (NoSuchMethodException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private static Object call(Method m, Object target, Object... args) {
		try {
			return m.invoke(target, args);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
