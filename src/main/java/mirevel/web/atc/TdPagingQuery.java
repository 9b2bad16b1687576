/*
 * Counts all rows of a query, then fetches one page of it with the dialect's limit clause.
 */
package mirevel.web.atc;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import mirevel.atc.TdDBAtc;
import mirevel.db.dialect.Dialect;
import mirevel.engine.context.Etf;

public class TdPagingQuery {

	// The row count into RecNumName, then page PageNum (from 1) as records "Record".
	public static int PagedQuery(String PageNum, String NumPerPag, String RecNumName, String sql, Dialect d) throws SQLException {
		// The query is wrapped as a derived table; prepare still binds its parsed values because
		// its SQL occurs inside the wrapper.
		try (PreparedStatement st = TdDBAtc.prepare(null, "select count(*) from (" + sql + ") t"); ResultSet rs = st.executeQuery()) {
			rs.next();
			Etf.setChildValue(RecNumName, rs.getString(1));
		}
		int n = Integer.parseInt(NumPerPag);
		// The offset is (page - 1) times the page size: page 2 at 2 per page skips 2 rows, giving
		// ids 3 and 4 in the test data. The result replaces all Record elements, and an empty page
		// returns 1.
		try (PreparedStatement st = TdDBAtc.prepare(null, d.getLimitString(sql), n, (Integer.parseInt(PageNum) - 1) * n);
				ResultSet rs = st.executeQuery()) {
			return TdDBAtc.toGroup(rs, "Record", 0);
		}
	}
}
