/*
 * A named SQL text with #{Field} placeholders, turned into bindable SQL on demand.
 */
package mirevel.engine.tags.db;

import mirevel.context.Context;
import mirevel.engine.db.PreparedSqlParser;

public class Sql {

	private String name;
	private String sql;

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	/**
	 * Each call parses afresh with the message's current field values and records the parser in
	 * Context, so prepare can bind those values to the returned ?-SQL. Fields must be set before
	 * this call.
	 */
	public String get() {
		PreparedSqlParser p = new PreparedSqlParser(sql);
		Context.addListInstance(PreparedSqlParser.class, p);
		return p.getSql();
	}
}
