/*
 * Runs SQL on connections kept in Context and moves rows into and out of the message. Every
 * statement goes through prepare, which binds the values captured by the newest matching
 * PreparedSqlParser before any extra arguments, so SQL built from #{Field} text keeps its field
 * values. Query results land either as top-level fields (ReadRecord) or as a repeated group of
 * records (toGroup). The read and insert jobs return 1 when there was nothing to read or write.
 */
package mirevel.atc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.dom4j.Element;

import mirevel.context.Context;
import mirevel.engine.context.Etf;
import mirevel.engine.db.PreparedSqlParser;

public class TdDBAtc {

	/**
	 * db is the connection's Context key; null selects the default one.
	 */
	static Connection getConnection(String db) {
		return Context.getInstance(Connection.class, db);
	}

	// Binds the values of the newest parser whose SQL the statement holds, then more.
	public static PreparedStatement prepare(String db, String sql, Object... more) throws SQLException {
		List<Object> values = new ArrayList<>();
		List<PreparedSqlParser> ps = Context.getListInstance(PreparedSqlParser.class);
		// Searching from the end finds the most recently built parser; a null list means no
		// parser. A containment test rather than equality lets callers wrap the parsed SQL, as a
		// count(*) subquery or with limit/offset appended, and still get its values. Those values
		// come first because the parsed placeholders precede any added ones.
		for (int i = ps == null ? -1 : ps.size() - 1; i >= 0; i--)
			if (sql.contains(ps.get(i).getSql())) {
				values.addAll(ps.get(i).getValues());
				break;
			}
		values.addAll(Arrays.asList(more));
		PreparedStatement st = getConnection(db).prepareStatement(sql);
		for (int i = 0; i < values.size(); i++)
			st.setObject(i + 1, values.get(i));
		return st;
	}

	// Replaces the records name with up to max rows (max <= 0: all); 0 if a row was read, else 1.
	public static int toGroup(ResultSet rs, String name, int max) throws SQLException {
		TdETFAtc.DeleteGroup(name);
		ResultSetMetaData md = rs.getMetaData();
		int n = 0;
		// max is checked before rs.next() so no row beyond the limit is consumed. MultiQuery
		// reuses one ResultSet across calls, and reading a row too many would drop it from the
		// next page. Example: max 2 over 5 rows leaves the cursor on row 2.
		for (; (max <= 0 || n < max) && rs.next(); n++) {
			Element rec = Etf.getRoot().addElement(name);
			for (int i = 1; i <= md.getColumnCount(); i++)
				rec.addElement(md.getColumnLabel(i)).setText(Objects.toString(rs.getString(i), ""));
		}
		return n > 0 ? 0 : 1;
	}

	static int ExecSql(String db, String sql) throws SQLException {
		try (PreparedStatement st = prepare(db, sql)) {
			st.execute();
		}
		return 0;
	}

	static int InsertRecord(String TblNam, String GrpNam, String Ignore, String FldLst) throws SQLException {
		// An empty group name makes the message root itself the single record, so its top-level
		// fields become the columns.
		List<Element> recs = GrpNam.isEmpty() ? List.of(Etf.getRoot()) : Etf.getRoot().elements(GrpNam);
		// An empty Ignore splits into one empty name, which matches no field.
		List<String> ignored = Arrays.asList(Ignore.split(","));
		for (Element rec : recs) {
			List<String> cols = new ArrayList<>();
			List<Object> values = new ArrayList<>();
			// Example: records with ID, NAME and Other, Ignore "Other" and an empty field list
			// give insert into acct (ID,NAME) values (?,?), bound to that record's ID and NAME
			// texts. A listed field the record lacks binds null.
			for (String f : FldLst.isEmpty() ? fields(rec) : FldLst.split(","))
				if (!ignored.contains(f)) {
					cols.add(f);
					values.add(rec.elementText(f));
				}
			String marks = String.join(",", Collections.nCopies(cols.size(), "?"));
			try (PreparedStatement st = prepare(null, "insert into " + TblNam + " (" + String.join(",", cols) + ") values (" + marks + ")", values.toArray())) {
				st.execute();
			}
		}
		// Returns 1, having inserted nothing, when the group has no record.
		return recs.isEmpty() ? 1 : 0;
	}

	private static String[] fields(Element rec) {
		return rec.elements().stream().map(Element::getName).toArray(String[]::new);
	}

	static int ReadRecord(String sql) throws SQLException {
		try (PreparedStatement st = prepare(null, sql); ResultSet rs = st.executeQuery()) {
			// Only the first row is read; its columns overwrite or add top-level fields.
			if (!rs.next())
				return 1;
			ResultSetMetaData md = rs.getMetaData();
			for (int i = 1; i <= md.getColumnCount(); i++)
				Etf.setChildValue(md.getColumnLabel(i), Objects.toString(rs.getString(i), ""));
			return 0;
		}
	}

	static int QueryInGroup(String sql, String RecordName, String RecNum) throws SQLException {
		try (PreparedStatement st = prepare(null, sql); ResultSet rs = st.executeQuery()) {
			// An empty RecNum means no limit; any other text must parse as an int.
			return toGroup(rs, RecordName, RecNum.isEmpty() ? 0 : Integer.parseInt(RecNum));
		}
	}

	static int rollBackWork(String db) throws SQLException {
		getConnection(db).rollback();
		return 0;
	}
}
