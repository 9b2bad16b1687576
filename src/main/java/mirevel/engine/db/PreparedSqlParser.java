package mirevel.engine.db;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mirevel.engine.context.Etf;

// Turns each #{Field} of the SQL text into ? and keeps the message fields' values in order.
public class PreparedSqlParser {

	private static final Pattern FIELD = Pattern.compile("#\\{(\\w+)\\}");

	private final List<Object> values = new ArrayList<>();
	private final String sql;

	public PreparedSqlParser(String text) {
		Matcher m = FIELD.matcher(text);
		StringBuilder sb = new StringBuilder();
		while (m.find()) {
			values.add(Etf.getChildValue(m.group(1)));
			m.appendReplacement(sb, "?");
		}
		sql = m.appendTail(sb).toString();
	}

	public String getSql() {
		return sql;
	}

	public List<Object> getValues() {
		return values;
	}
}
