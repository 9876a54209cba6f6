// Stand-in for Sapphire's Resource: stores a root element as XML (one child per property, list items repeated).
package org.eclipse.sapphire;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.sapphire.modeling.ResourceStoreException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public final class Resource {

	private final ElementImpl root;
	private final File file;

	Resource(ElementImpl root, File file) {
		this.root = root;
		this.file = file;
	}

	/** Writes the root element to its file; an element made without a file is kept in memory only. */
	public void save() throws ResourceStoreException {
		if (file == null) {
			return;
		}
		try {
			final Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			doc.appendChild(write(doc, root, doc.createElement(root.type.getSimpleName())));
			if (file.getAbsoluteFile().getParentFile() != null) {
				file.getAbsoluteFile().getParentFile().mkdirs();
			}
			final Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
			t.transform(new DOMSource(doc), new StreamResult(file));
		} catch (Exception e) {
			throw new ResourceStoreException(e);
		}
	}

	void load() throws ResourceStoreException {
		try {
			read(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement(), root);
		} catch (Exception e) {
			throw new ResourceStoreException(e);
		}
	}

	private static org.w3c.dom.Element write(Document doc, ElementImpl element, org.w3c.dom.Element node) {
		for (Map.Entry<String, Object> e : element.props.entrySet()) {
			final Object v = e.getValue();
			if (v instanceof ElementList<?> items) {
				for (Element item : items) {
					node.appendChild(write(doc, ElementImpl.of(item), doc.createElement(e.getKey())));
				}
			} else if (v instanceof String || v instanceof Integer || v instanceof Boolean || v instanceof Enum) {
				final org.w3c.dom.Element child = doc.createElement(e.getKey());
				child.setTextContent(v instanceof Enum<?> en ? en.name() : v.toString());
				node.appendChild(child);
			}
		}
		return node;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static void read(org.w3c.dom.Element node, ElementImpl element) {
		for (Node c = node.getFirstChild(); c != null; c = c.getNextSibling()) {
			final Method getter = c instanceof org.w3c.dom.Element ? element.getter(c.getNodeName()) : null;
			if (getter == null) {
				continue;
			}
			final String name = c.getNodeName();
			final String text = c.getTextContent().trim();
			final Class<?> t = ElementImpl.argument(getter);
			if (getter.getReturnType() == ElementList.class) {
				read((org.w3c.dom.Element) c, ElementImpl.of(element.list(name).insert()));
			} else if (t == String.class) {
				element.props.put(name, c.getTextContent());
			} else if (t == Integer.class) {
				element.props.put(name, Integer.valueOf(text));
			} else if (t == Boolean.class) {
				element.props.put(name, Boolean.valueOf(text));
			} else if (t.isEnum()) {
				element.props.put(name, Enum.valueOf((Class) t, text));
			}
		}
	}
}
