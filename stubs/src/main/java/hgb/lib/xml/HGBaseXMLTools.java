// Stand-in for the framework class of the same name: DOM helpers on the JDK's XML parser.
package hgb.lib.xml;

import java.awt.Color;
import java.io.File;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class HGBaseXMLTools {
	private HGBaseXMLTools() {}

	/** The root element of the file, or null when it can't be read. */
	public static Element readXML(String filename) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(filename)).getDocumentElement();
		} catch (Exception ex) {
			return null;
		}
	}

	/** The attribute's value, "" when it is missing. */
	public static String getAttributeValue(Node node, String name) {
		return node instanceof Element ? ((Element) node).getAttribute(name) : "";
	}

	public static int getAttributeIntValue(Node node, String name) {
		return getAttributeIntValue(node, name, 0);
	}

	public static int getAttributeIntValue(Node node, String name, int defaultValue) {
		try {
			return Integer.parseInt(getAttributeValue(node, name).trim());
		} catch (NumberFormatException ex) {
			return defaultValue;
		}
	}

	public static boolean getAttributeBooleanValue(Node node, String name) {
		return Boolean.parseBoolean(getAttributeValue(node, name).trim());
	}

	public static Color getAttributeRGBColorValue(Node node, String name) {
		return getAttributeRGBColorValue(node, name, null);
	}

	/** Reads an "RRGGBB" hex colour; an empty, missing or broken value gives the default. */
	public static Color getAttributeRGBColorValue(Node node, String name, Color defaultValue) {
		try {
			return new Color(Integer.parseInt(getAttributeValue(node, name).trim(), 16));
		} catch (NumberFormatException ex) {
			return defaultValue;
		}
	}

	public static String getNodeValue(Node node) {
		return node.getTextContent();
	}

	public static Document createDocument() {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException ex) {
			throw new IllegalStateException(ex);
		}
	}

	public static String transformDocument(Document document, boolean indent) throws TransformerException {
		StringWriter writer = new StringWriter();
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, indent ? "yes" : "no");
		transformer.transform(new DOMSource(document), new StreamResult(writer));
		return writer.toString();
	}
}
