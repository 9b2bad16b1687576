/*
 * Holds per-thread state as a map from (class, key) lists to objects, so the engine's parts share
 * connections, messages and handles without passing them. Keys compare as lists, by content, and
 * storing null under a key makes it read as absent. List entries live under (List.class, class),
 * the same slot getInstance(List.class, class) would read.
 */
package mirevel.context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// What the running transaction can reach, keyed by (class, key). A thread started by the
// transaction shares its map.
public class Context {

	/**
	 * A thread created after this thread has used the map inherits the same map object, not a
	 * copy, so writes on either side are seen by both. The synchronized wrapper covers that
	 * sharing.
	 */
	private static final InheritableThreadLocal<Map<List<Object>, Object>> map = new InheritableThreadLocal<>() {
		@Override
		protected Map<List<Object>, Object> initialValue() {
			return Collections.synchronizedMap(new HashMap<>());
		}
	};

	public static <T> T getInstance(Class<T> c, Object key) {
		return c.cast(map.get().get(Arrays.asList(c, key)));
	}

	public static <T> T getInstance(Class<T> c) {
		return getInstance(c, null);
	}

	public static <T> void putInstance(Class<T> c, Object key, T value) {
		map.get().put(Arrays.asList(c, key), value);
	}

	@SuppressWarnings("unchecked")
	public static <T> List<T> getListInstance(Class<T> c) {
		return (List<T>) map.get().get(Arrays.asList(List.class, c));
	}

	@SuppressWarnings("unchecked")
	public static <T> void addListInstance(Class<T> c, T value) {
		((List<T>) map.get().computeIfAbsent(Arrays.asList(List.class, c), k -> new ArrayList<>())).add(value);
	}
}
