/*
 * Checks how the Atc calls read and change the current message reached through Etf, and the codes
 * they return: 0 on success, 1 when a node is missing, -1 for refused input.
 */
package mirevel.atc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.dom4j.Element;
import org.junit.Before;
import org.junit.Test;

import mirevel.context.Context;
import mirevel.engine.context.Etf;

public class EtfJobsTest {

	@Before
	public void newMessage() {
		// Clearing the Element in Context gives each test a fresh root, and the exact dump
		// expected in dumpEtfLogsTheMessage relies on it.
		Context.putInstance(Element.class, null, null);
	}

	@Test
	public void setValueAndGetValue() {
		assertEquals(0, Atc.setValue("A", "1"));
		// getValue copies the text of A into a field B, and a missing source gives 1.
		assertEquals(0, Atc.getValue("A", "B"));
		assertEquals("1", Etf.getChildValue("B"));
		assertEquals(1, Atc.getValue("Missing", "B"));
	}

	@Test
	public void isExistNodeNeedsEveryNode() {
		Atc.setValue("A", "1");
		Atc.setValue("B", "2");
		assertEquals(0, Atc.IsExistNode("A", "B"));
		assertEquals(1, Atc.IsExistNode("A", "C"));
	}

	@Test
	public void deleteNodeTakesOneAndDeleteGroupAll() {
		Etf.getRoot().addElement("Rec").addElement("Id").setText("1");
		Etf.getRoot().addElement("Rec").addElement("Id").setText("2");
		// DeleteNode removes only the first Rec, which leaves the Id of 2 first, while DeleteGroup
		// removes both and gives 1 once none is left.
		assertEquals(0, Atc.DeleteNode("Rec"));
		assertEquals("2", Etf.getChildValue("Rec/Id"));
		assertEquals(0, Atc.DeleteGroup("Rec"));
		assertEquals(1, Atc.DeleteGroup("Rec"));
		assertEquals(1, Atc.DeleteNode("Rec"));
	}

	@Test
	public void dumpEtfLogsTheMessage() {
		List<String> logged = new ArrayList<>();
		Logger.getLogger("mirevel").addHandler(new Handler() {
			public void publish(LogRecord r) {
				logged.add(r.getMessage());
			}
			public void flush() {
			}
			public void close() {
			}
		});
		Atc.setValue("A", "1");
		assertEquals(0, Atc.DumpEtf());
		assertTrue(logged.contains("<root><A>1</A></root>"));
	}

	@Test
	public void errorMarksTheReplyUnlessCodeOrMsgIsEmpty() {
		// An empty code gives -1 without touching the reply fields.
		assertEquals(-1, Atc.error("", "bad"));
		assertNull(Etf.getChildValue("MsgType"));
		assertEquals(0, Atc.error("E01", "bad"));
		assertEquals("E", Etf.getChildValue("MsgType"));
		assertEquals("E01", Etf.getChildValue("RspCod"));
		assertEquals("bad", Etf.getChildValue("RspMsg"));
	}
}
