/*
 * Checks the Atc calls that run shell commands, hold named locks, sleep and pull one value out of
 * XML kept in a message field, with timings taken from the wall clock.
 */
package mirevel.atc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.dom4j.Element;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import mirevel.context.Context;
import mirevel.engine.context.Etf;

public class ShellLockTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void systemAndWaitGivesTheExitStatus() {
		// The arguments make the command exit 3, and its exit status comes back as the result.
		assertEquals(3, Atc.SystemAndWait("exit", "3"));
	}

	@Test
	public void systemStartsWithoutWaiting() throws Exception {
		File f = new File(tmp.getRoot(), "done");
		long start = System.currentTimeMillis();
		assertEquals(0, Atc.System("sleep 1;", "touch", f.getPath()));
		// The file must still be missing under one second, which shows System returned before the
		// command's sleep ended.
		assertTrue(System.currentTimeMillis() - start < 1000 && !f.exists());
		for (int i = 0; i < 50 && !f.exists(); i++)
			Thread.sleep(100);
		assertTrue(f.exists());
	}

	@Test
	public void lockIsHeldUntilUnlocked() {
		assertEquals(0, Atc.Lock("k", "0", ""));
		assertEquals(1, new Atc().Trylock("k"));
		// While k is held, Lock gives 1 just as Trylock does.
		assertEquals(1, Atc.Lock("k", "1", "0"));
		assertEquals(0, Atc.Unlock("k"));
		assertEquals(1, Atc.Unlock("k"));
		assertEquals(0, new Atc().Trylock("k"));
		Atc.Unlock("k");
	}

	@Test
	public void autoUnlockFreesTheLock() {
		assertEquals(0, Atc.Lock("auto", "0", "1"));
		long start = System.currentTimeMillis();
		// The first lock's third argument of 1 frees it after about a second, inside this call's
		// wait of 5, hence the 900 ms floor.
		assertEquals(0, Atc.Lock("auto", "5", ""));
		assertTrue(System.currentTimeMillis() - start >= 900);
		Atc.Unlock("auto");
	}

	@Test
	public void sleepWaitsWholeSeconds() {
		long start = System.currentTimeMillis();
		assertEquals(0, Atc.Sleep("1"));
		assertTrue(System.currentTimeMillis() - start >= 1000);
	}

	@Test
	public void getXmlNodeValueIntoTheFieldOfTheNodesName() {
		Context.putInstance(Element.class, null, null);
		Atc.setValue("Xml", "<a><TxnCod>T1</TxnCod></a>");
		// The value lands in a field named after the node, TxnCod, while a missing node gives 1
		// and unparseable XML gives -1.
		assertEquals(0, Atc.GetXmlNodeValue("/a/TxnCod", "Xml"));
		assertEquals("T1", Etf.getChildValue("TxnCod"));
		assertEquals(1, Atc.GetXmlNodeValue("/a/none", "Xml"));
		Atc.setValue("Xml", "<a>");
		assertEquals(-1, Atc.GetXmlNodeValue("/a", "Xml"));
	}
}
