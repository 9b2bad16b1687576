/*
 * Hands out per-key sequence numbers kept in a database table and writes them, zero-padded, into
 * the message. The row is read with for update so it stays locked until the caller's transaction
 * ends.
 */
package mirevel.atc;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import mirevel.engine.context.Etf;

class TdSequence {

	// The row of tblName whose keyNam is KeyVal holds the last number in colName.
	static int GetSeqNo(String keyNam, String KeyVal, String SeqNam, String tblName, String len, String circledString, String colName) throws SQLException {
		boolean found;
		long no = 1;
		try (PreparedStatement st = TdDBAtc.prepare(null, "select " + colName + " from " + tblName + " where " + keyNam + " = ? for update", KeyVal);
				ResultSet rs = st.executeQuery()) {
			found = rs.next();
			if (found)
				no = rs.getLong(1) + 1;
		}
		// A number wider than len digits wraps to 1 when circledString is "Y"; otherwise the job
		// returns -1 and writes nothing. Example: len 2 and stored 99 give 100, three digits, so
		// it wraps and the field gets "01".
		if (String.valueOf(no).length() > Integer.parseInt(len)) {
			if (!"Y".equals(circledString))
				return -1;
			no = 1;
		}
		// Both statements take the number first and the key second, matching the argument order
		// below.
		String sql = found ? "update " + tblName + " set " + colName + " = ? where " + keyNam + " = ?"
				: "insert into " + tblName + " (" + colName + ", " + keyNam + ") values (?, ?)";
		try (PreparedStatement st = TdDBAtc.prepare(null, sql, no, KeyVal)) {
			st.executeUpdate();
		}
		Etf.setChildValue(SeqNam, String.format("%0" + len + "d", no));
		return 0;
	}
}
