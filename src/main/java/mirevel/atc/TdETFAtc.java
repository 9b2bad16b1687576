/*
 * Small jobs that test, copy, set, log and remove parts of the current message. Paths given to the
 * lookups and deletes are XPath expressions evaluated from the root. Names given to setChildValue
 * name direct children of the root.
 */
package mirevel.atc;

import java.util.List;

import org.dom4j.Node;

import mirevel.engine.context.Etf;
import mirevel.engine.context.Log;
import mirevel.engine.tags.action.Para;

class TdETFAtc {

	static int IsExistNode(Para[] args) {
		// Returns 1 at the first path that selects nothing; an empty list yields 0.
		for (Para p : args)
			if (Etf.getRoot().selectSingleNode(p.getValue()) == null)
				return 1;
		return 0;
	}

	static int getValue(String SourName, String DestName) {
		String value = Etf.getChildValue(SourName);
		// Null only when the source node is missing; an existing empty element copies an empty
		// text.
		if (value == null)
			return 1;
		Etf.setChildValue(DestName, value);
		return 0;
	}

	static int setValue(String FldNam, String value) {
		Etf.setChildValue(FldNam, value);
		return 0;
	}

	static int DumpEtf() {
		// The XML is passed as an argument, not as the format, so a % in the message cannot break
		// the formatting.
		Log.info("%s", Etf.getRoot().asXML());
		return 0;
	}

	static int DeleteNode(String NodeName) {
		// Only the first matching node is removed.
		Node n = Etf.getRoot().selectSingleNode(NodeName);
		if (n == null)
			return 1;
		n.detach();
		return 0;
	}

	static int DeleteGroup(String GroupName) {
		List<Node> nodes = Etf.getRoot().selectNodes(GroupName);
		nodes.forEach(Node::detach);
		return nodes.isEmpty() ? 1 : 0;
	}
}
