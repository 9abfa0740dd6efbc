// Stand-in for the framework class of the same name: calls performNode for each element child.
package hgb.lib.xml;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class ChildNodeIterator {
	private final Node iteratedParent;
	private final Object iterationParam;

	/** nodeName is the parent's own node name. */
	public ChildNodeIterator(Node parent, String nodeName, Object param) {
		this(parent, param);
	}

	public ChildNodeIterator(Node parent, Object param) {
		this.iteratedParent = parent;
		this.iterationParam = param;
	}

	public abstract void performNode(Node node, int index, Object param);

	public static void run(ChildNodeIterator iterator) {
		NodeList children = iterator.iteratedParent.getChildNodes();
		int index = 0;
		for (int i = 0; i < children.getLength(); i++) {
			if (children.item(i).getNodeType() == Node.ELEMENT_NODE) iterator.performNode(children.item(i), index++, iterator.iterationParam);
		}
	}
}
