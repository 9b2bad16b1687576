package mirevel.atc;

import java.sql.ResultSet;
import java.sql.SQLException;

import mirevel.context.Context;

class TdMultiQuery {

	// Each call puts the next RecNumPerPage rows into group RecKey; 1 once no row is left.
	static int MultiQuery(String sql, String RecKey, String RecNumPerPage) throws SQLException {
		ResultSet rs = Context.getInstance(ResultSet.class, RecKey);
		if (rs == null) {
			rs = TdDBAtc.prepare(null, sql).executeQuery();
			Context.putInstance(ResultSet.class, RecKey, rs);
		}
		if (TdDBAtc.toGroup(rs, RecKey, Integer.parseInt(RecNumPerPage)) == 0)
			return 0;
		rs.getStatement().close();
		Context.putInstance(ResultSet.class, RecKey, null);
		return 1;
	}
}
