package mirevel.atc.db;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import mirevel.atc.TdDBAtc;

// Log numbers from table td_log_no, whose one row holds the last number taken.
public class TdLogNoInfo {

	public String getLogNo(int num) throws SQLException {
		try (PreparedStatement st = TdDBAtc.prepare(null, "update td_log_no set log_no = log_no + ?", num)) {
			st.executeUpdate();
		}
		try (PreparedStatement st = TdDBAtc.prepare(null, "select log_no from td_log_no"); ResultSet rs = st.executeQuery()) {
			rs.next();
			return String.valueOf(rs.getLong(1) - num + 1);
		}
	}
}
