/*
 * Tests the database jobs against a fresh in-memory H2 database per test. Each holds table acct
 * with ids 1 to 5 named a to e, three named SQL texts for transaction code T1, and whatever the
 * init script creates. Autocommit is off and setup commits acct, so a rollback in a test returns
 * to those five rows.
 */
package mirevel.atc;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;

import org.dom4j.Element;
import org.junit.Before;
import org.junit.Test;

import mirevel.atc.db.TdLogNoInfo;
import mirevel.context.Context;
import mirevel.db.dialect.Dialect;
import mirevel.engine.context.Attr;
import mirevel.engine.context.Etf;
import mirevel.engine.tags.db.Sql;
import mirevel.engine.tags.db.SqlContainer;

public class DbJobsTest {

	@Before
	public void newTransaction() throws Exception {
		Context.putInstance(Element.class, null, null);
		// An unnamed mem: URL gives a database private to this connection, so tests do not see
		// each other's rows; INIT runs the script on connect.
		Connection c = DriverManager.getConnection("jdbc:h2:mem:;INIT=RUNSCRIPT FROM 'classpath:td_log_no.sql'");
		c.setAutoCommit(false);
		Context.putInstance(Connection.class, null, c);
		Context.putInstance(Dialect.class, null, new Dialect());
		Context.putInstance(TdLogNoInfo.class, null, new TdLogNoInfo());
		c.createStatement().execute("create table acct (id int, name varchar(20));"
				+ "insert into acct values (1, 'a'), (2, 'b'), (3, 'c'), (4, 'd'), (5, 'e')");
		c.commit();
		SqlContainer sqls = new SqlContainer();
		sql(sqls, "byId", "select name from acct where id = #{Id}");
		sql(sqls, "all", "select id from acct order by id");
		// bad targets a table that does not exist, so running it fails.
		sql(sqls, "bad", "insert into nowhere values (1)");
		Attr.setAttribute("code", "T1");
		// Stored under the same key as the code attribute's value.
		Context.putInstance(SqlContainer.class, "T1", sqls);
	}

	private static void sql(SqlContainer sqls, String name, String text) {
		Sql s = new Sql();
		s.setName(name);
		s.setSql(text);
		sqls.add(s);
	}

	private static String count() {
		// H2 reports the alias n as label N, the field name read back.
		Atc.ReadRecord("select count(*) n from acct");
		return Etf.getChildValue("N");
	}

	@Test
	public void fieldValueIsBoundNotPasted() {
		// The value holds quotes. Bound as a parameter it is stored literally and the select
		// matches only row 6. Pasted into the text, the where clause would match every row and
		// ReadRecord would take id 1.
		Atc.setValue("Name", "x' or '1'='1");
		assertEquals(0, Atc.ExecSql(null, "insert into acct values (6, #{Name})"));
		assertEquals(0, Atc.ReadRecord("select id from acct where name = #{Name}"));
		assertEquals("6", Etf.getChildValue("ID"));
	}

	@Test
	public void readRecordFindsOrNot() {
		Atc.setValue("Id", "2");
		// byId binds Id=2 through its #{Id} placeholder and yields name b.
		assertEquals(0, Atc.ReadRecordBySqlName("byId"));
		assertEquals("b", Etf.getChildValue("NAME"));
		// No row has id 9, so the job returns 1 and leaves the fields alone.
		assertEquals(1, Atc.ReadRecord("select name from acct where id = 9"));
	}

	@Test
	public void execSqlBySqlName() {
		assertEquals(-1, Atc.ExecSqlBySqlName(null, "bad"));
		// The container fetched from Context is the one the jobs use, so adding to it takes
		// effect. Deleting ids above 3 leaves 3 rows.
		sql(Context.getInstance(SqlContainer.class, "T1"), "del", "delete from acct where id > 3");
		assertEquals(0, Atc.ExecSqlBySqlName(null, "del"));
		assertEquals("3", count());
	}

	@Test
	public void insertRecordFromAGroup() {
		for (String id : new String[] { "7", "8" }) {
			Element rec = Etf.getRoot().addElement("Rec");
			rec.addElement("ID").setText(id);
			rec.addElement("NAME").setText("n" + id);
			rec.addElement("Other").setText("skip");
		}
		// Ignore drops Other, so each Rec inserts its ID and NAME.
		assertEquals(0, Atc.InsertRecord("acct", "Rec", "Other", ""));
		assertEquals(0, Atc.ReadRecord("select name from acct where id = 8"));
		assertEquals("n8", Etf.getChildValue("NAME"));
		// Group None has no records, so nothing is inserted and the job returns 1.
		assertEquals(1, Atc.InsertRecord("acct", "None", "", "ID"));
	}

	@Test
	public void queryInGroupKeepsAtMostRecNum() {
		assertEquals(0, Atc.QueryInGroup("select id from acct order by id", "Acct", "2"));
		assertEquals(2, Etf.getRoot().elements("Acct").size());
		// The second query replaces the Acct group rather than adding to it: 5 elements, not 7.
		assertEquals(0, Atc.QueryInGroupBySqlName("all", "Acct", ""));
		assertEquals(5, Etf.getRoot().elements("Acct").size());
	}

	@Test
	public void multiQueryGoesPageByPage() {
		// Five rows at 2 per page arrive as 2, 2 and 1 over three calls sharing one open result
		// set.
		for (int rows : new int[] { 2, 2, 1 }) {
			assertEquals(0, Atc.MultiQuery("select id from acct order by id", "Page", "2"));
			assertEquals(rows, Etf.getRoot().elements("Page").size());
		}
		// The fourth call finds no row, returns 1, closes the statement and clears the stored
		// result set, so a later call starts over.
		assertEquals(1, Atc.MultiQuery("select id from acct order by id", "Page", "2"));
	}

	@Test
	public void pagedQueryCountsAndTakesOnePage() {
		assertEquals(0, Atc.PagedQuery("2", "2", "Total", "select id from acct where id > 0 order by id"));
		assertEquals("5", Etf.getChildValue("Total"));
		// Page 2 of size 2 skips ids 1 and 2; XPath positions start at 1.
		assertEquals("3", Etf.getChildValue("Record[1]/ID"));
		assertEquals(2, Etf.getRoot().elements("Record").size());
		// Page 3 holds only id 5.
		assertEquals(0, Atc.PagedQueryBySqlName("3", "2", "Total", "all"));
		assertEquals("5", Etf.getChildValue("Record/ID"));
	}

	@Test
	public void txRollsBackWhenASqlJobFails() {
		// The delete succeeds, then bad fails; the test expects tx to undo both.
		Atc.tx(() -> {
			Atc.ExecSql(null, "delete from acct");
			Atc.ExecSqlBySqlName(null, "bad");
		});
		assertEquals("5", count());
		// A tx whose jobs all succeed keeps its change.
		Atc.tx(() -> Atc.ExecSql(null, "delete from acct where id = 1"));
		assertEquals("4", count());
	}

	@Test
	public void getSeqNoCountsAndWraps() {
		Atc.ExecSql(null, "create table seq (k varchar(9), no int)");
		// Key A has no row yet, so 1 is inserted and padded to two digits.
		assertEquals(0, Atc.GetSeqNo("k", "A", "Seq", "seq", "2", "Y", "no"));
		assertEquals("01", Etf.getChildValue("Seq"));
		Atc.ExecSql(null, "update seq set no = 99");
		// 99 + 1 needs three digits. Without wrapping the job returns -1 and stores nothing, so
		// the next call still sees 99 and wraps to 01.
		assertEquals(-1, Atc.GetSeqNo("k", "A", "Seq", "seq", "2", "N", "no"));
		assertEquals(0, Atc.GetSeqNo("k", "A", "Seq", "seq", "2", "Y", "no"));
		assertEquals("01", Etf.getChildValue("Seq"));
		// After the wrap the stored number is 1, so the next is 02.
		assertEquals(0, Atc.GetSeqNo("k", "A", "Seq", "seq", "2", "Y", "no"));
		assertEquals("02", Etf.getChildValue("Seq"));
	}

	@Test
	public void getLogNoTakesNumbers() {
		assertEquals(0, Atc.getLogNo());
		assertEquals("1", Etf.getChildValue("LogNo"));
		// Numbers come in blocks: the block of five starts at 2 and covers 2 to 6, so the next
		// single number is 7.
		assertEquals(0, Atc.getLogNo(5));
		assertEquals("2", Etf.getChildValue("LogNo"));
		Atc.getLogNo();
		assertEquals("7", Etf.getChildValue("LogNo"));
	}
}
