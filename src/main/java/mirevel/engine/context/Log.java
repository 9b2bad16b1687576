/*
 * Formats messages with String.format and logs them through the java.util.logging logger
 * "mirevel". The suppliers defer formatting until the level is enabled, so a bad format fails only
 * when the record is logged.
 */
package mirevel.engine.context;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Log {

	private static final Logger logger = Logger.getLogger("mirevel");

	public static void info(String fmt, Object... args) {
		logger.info(() -> String.format(fmt, args));
	}

	public static void error(String fmt, Object... args) {
		logger.severe(() -> String.format(fmt, args));
	}

	public static void error(Throwable e, String fmt, Object... args) {
		logger.log(Level.SEVERE, e, () -> String.format(fmt, args));
	}
}
