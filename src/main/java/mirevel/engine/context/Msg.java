/*
 * The message ID is the LogNo field of the current message, null when absent.
 */
package mirevel.engine.context;

public class Msg {

	public static String getMessageId() {
		return Etf.getChildValue("LogNo");
	}
}
