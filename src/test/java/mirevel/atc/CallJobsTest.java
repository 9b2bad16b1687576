/*
 * Tests the service and third-party call jobs against a local HTTP server started for each test.
 * Every test begins with an empty message holding Amt=10 and an engine whose bank channel points
 * at that server.
 */
package mirevel.atc;

import static org.junit.Assert.assertEquals;

import org.dom4j.Element;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import mirevel.context.Context;
import mirevel.engine.AppEngine;
import mirevel.engine.context.Etf;
import stubs.ThirdParty;

public class CallJobsTest {

	private final AppEngine engine = new AppEngine();
	private HttpServer third;

	@Before
	public void newTransaction() throws Exception {
		// Clearing the stored root makes Etf create a new message.
		Context.putInstance(Element.class, null, null);
		Context.putInstance(AppEngine.class, null, engine);
		third = ThirdParty.start(0);
		// The URL uses the port the started server reports.
		engine.addChannel("app", "bank", "http://127.0.0.1:" + third.getAddress().getPort());
		Atc.setValue("Amt", "10");
	}

	@After
	public void stopThirdParty() {
		third.stop(0);
	}

	@Test
	public void callServiceRunsTheServiceOrTimesOut() {
		// The quick service's result is 7 only if setValue returns 0. Its Done field is visible
		// here because the service thread inherits this thread's Context map.
		engine.addService("app", "quick", () -> Atc.setValue("Done", "Y") + 7);
		engine.addService("app", "slow", () -> Atc.Sleep("5"));
		assertEquals(7, Atc.callService("app", "quick", "5"));
		assertEquals("Y", Etf.getChildValue("Done"));
		// The slow service sleeps 5 seconds against a 1-second limit, and the test expects -1.
		assertEquals(-1, Atc.callService("app", "slow", "1"));
	}

	@Test
	public void callThirdsTakesTheReply() {
		assertEquals(0, Atc.CallThirds("T100", "app", "bank"));
		assertEquals("T100", Etf.getChildValue("TxnCod"));
	}

	@Test
	public void callThirdOtherLeavesTheMessage() {
		assertEquals(0, Atc.CallThirdOther("T100", "app", "bank"));
		// The message must be unchanged after the post; a channel with no URL is expected to give
		// -1.
		assertEquals("<root><Amt>10</Amt></root>", Etf.getRoot().asXML());
		assertEquals(-1, Atc.CallThirdOther("T100", "app", "unknown"));
	}
}
