/*
 * Attribute strings sit in Context under a key that includes Attr.class and the name, so they do
 * not collide with other String entries.
 */
package mirevel.engine.context;

import java.util.Arrays;

import mirevel.context.Context;

// The transaction's attributes; "code" is its transaction code.
public class Attr {

	public static String getAttribute(String name) {
		return Context.getInstance(String.class, Arrays.asList(Attr.class, name));
	}

	public static void setAttribute(String name, String value) {
		Context.putInstance(String.class, Arrays.asList(Attr.class, name), value);
	}
}
