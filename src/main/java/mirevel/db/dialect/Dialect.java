/*
 * Appends limit and offset placeholders, so callers bind the page size before the offset.
 */
package mirevel.db.dialect;

public class Dialect {

	public String getLimitString(String sql) {
		return sql + " limit ? offset ?";
	}
}
