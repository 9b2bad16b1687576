package mirevel.engine.tags.db;

import java.util.HashMap;
import java.util.Map;

// The named Sql of one transaction code.
public class SqlContainer {

	private final Map<String, Sql> sqls = new HashMap<>();

	public void add(Sql sql) {
		sqls.put(sql.getName(), sql);
	}

	public Sql getSql(String name) {
		return sqls.get(name);
	}
}
