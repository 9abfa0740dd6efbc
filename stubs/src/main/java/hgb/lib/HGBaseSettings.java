// Stand-in for the framework class of the same name: the program's settings, read from its
// settings resource (/xml/settings.xml).
package hgb.lib;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HGBaseSettings {
	private static final Map<String, String> VALUES = new HashMap<>();
	private static Element root;

	private HGBaseSettings() {}

	/** Reads the settings resource; returns false when it is missing or broken. */
	public static boolean load(String resource) {
		VALUES.clear();
		root = null;
		try (InputStream in = HGBaseSettings.class.getResourceAsStream(resource)) {
			if (in == null) return false;
			root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
		} catch (Exception ex) {
			return false;
		}
		for (Element value : getElements(root, "value")) VALUES.put(value.getAttribute("key"), value.getTextContent().trim());
		return true;
	}

	public static String get(String key) {
		return VALUES.get(key);
	}

	public static int getInt(String key, int defaultValue) {
		try {
			return Integer.parseInt(get(key));
		} catch (NumberFormatException ex) {
			return defaultValue;
		}
	}

	/** The element children of the settings' root (or of the given parent) with the given name. */
	public static Element[] getElements(Node parent, String name) {
		NodeList nodes = (parent == null ? root : parent).getChildNodes();
		java.util.ArrayList<Element> elements = new java.util.ArrayList<>();
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i) instanceof Element && name.equals(nodes.item(i).getNodeName())) elements.add((Element) nodes.item(i));
		}
		return elements.toArray(new Element[0]);
	}
}
