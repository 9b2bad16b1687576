/*
 * Renders a raw SQL string through a freshly built, unnamed Sql tag and returns the tag's output
 * as the resulting SQL text.
 */
package mirevel.atc;

import java.util.List;

import mirevel.context.Context;
import mirevel.engine.db.PreparedSqlParser;
import mirevel.engine.tags.db.Sql;

@Deprecated
class TdDbAtcUtilForJAVA {
	public static String buildSql(String sql){
		Sql sqlTag=new Sql();
		sqlTag.setName("");
		sqlTag.setSql(sql);
		// discard prepared-statement parsers left in the context before rendering
		List<PreparedSqlParser> ps=Context.getListInstance(PreparedSqlParser.class);
		// The context may return no parser list, in which case there is nothing to clear.
		if(ps!=null){
			ps.clear();
		}
		
		return sqlTag.get();
		
	}
}
