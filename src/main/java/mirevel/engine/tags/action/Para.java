/*
 * Holds one parameter's string value; toString returns it unchanged, null included.
 */
package mirevel.engine.tags.action;

public class Para {

	private String value;

	public void setValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return value;
	}
}
