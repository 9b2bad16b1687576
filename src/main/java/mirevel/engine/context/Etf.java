/*
 * The message root is created on first use and kept under the Element class with a null key;
 * clearing that entry makes the next call start an empty message. setChildValue writes only direct
 * children of the root, updating the first one with that name or adding it at the end.
 * getChildValue takes an XPath and returns null when nothing matches.
 */
package mirevel.engine.context;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;

import mirevel.context.Context;

// The current message: a tree under the element "root", kept in Context.
public class Etf {

	public static Element getRoot() {
		Element root = Context.getInstance(Element.class);
		if (root == null) {
			root = DocumentHelper.createDocument().addElement("root");
			Context.putInstance(Element.class, null, root);
		}
		return root;
	}

	public static void setChildValue(String name, String value) {
		Element root = getRoot(), e = root.element(name);
		(e == null ? root.addElement(name) : e).setText(value);
	}

	public static String getChildValue(String path) {
		Node n = getRoot().selectSingleNode(path);
		return n == null ? null : n.getText();
	}
}
