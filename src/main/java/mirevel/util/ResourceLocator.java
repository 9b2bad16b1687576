/*
 * Resolves file names against a home directory fixed at construction.
 */
package mirevel.util;

import java.io.File;

public class ResourceLocator {

	private final String home;

	public ResourceLocator(String home) {
		this.home = home;
	}

	public File locate(String name) {
		return new File(home, name);
	}
}
