/*
 * Registries of callable services and channel URLs, each keyed by an (app, name) pair. The two
 * maps are separate, so a service and a channel may share a name, and unknown pairs return null.
 * List.of keys reject a null app or name, and the concurrent maps reject null values.
 */
package mirevel.engine;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

// The apps' services and the URLs of their channels.
public class AppEngine {

	private final Map<List<String>, Callable<Integer>> services = new ConcurrentHashMap<>();
	private final Map<List<String>, String> channels = new ConcurrentHashMap<>();

	public void addService(String app, String service, Callable<Integer> s) {
		services.put(List.of(app, service), s);
	}

	public Callable<Integer> getService(String app, String service) {
		return services.get(List.of(app, service));
	}

	public void addChannel(String app, String channel, String url) {
		channels.put(List.of(app, channel), url);
	}

	public String getChannel(String app, String channel) {
		return channels.get(List.of(app, channel));
	}
}
