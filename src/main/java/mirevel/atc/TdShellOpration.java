/*
 * Runs a shell command made by joining the parameter values with spaces and passing the result to
 * sh -c. The child's standard streams are tied to this process's. SystemAndWait returns the
 * command's exit status; System returns 0 without waiting.
 */
package mirevel.atc;

import java.io.IOException;
import java.util.Arrays;
import java.util.stream.Collectors;

import mirevel.engine.tags.action.Para;

class TdShellOpration {

	private static Process start(Para[] args) throws IOException {
		String cmd = Arrays.stream(args).map(Para::getValue).collect(Collectors.joining(" "));
		return new ProcessBuilder("sh", "-c", cmd).inheritIO().start();
	}

	static int SystemAndWait(Para[] args) throws IOException, InterruptedException {
		return start(args).waitFor();
	}

	static int System(Para[] args) throws IOException {
		start(args);
		return 0;
	}
}
