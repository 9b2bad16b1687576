package mirevel.atc;

import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Node;

import mirevel.engine.context.Etf;

class Tdatom {

	static int Sleep(String SleepTime) throws InterruptedException {
		Thread.sleep(Long.parseLong(SleepTime) * 1000);
		return 0;
	}

	// The text of the node at path in the XML held in field source, into field name (null: the
	// node's own name).
	static int GetXmlNodeValue(String name, String path, String source) throws DocumentException {
		Node n = DocumentHelper.parseText(Etf.getChildValue(source)).selectSingleNode(path);
		if (n == null)
			return 1;
		Etf.setChildValue(name == null ? n.getName() : name, n.getText());
		return 0;
	}
}
