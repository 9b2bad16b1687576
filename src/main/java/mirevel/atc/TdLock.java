/*
 * Named locks within one JVM, with a wait limit and an optional release after a delay. All state
 * is one static map from key to token, guarded by the class monitor. Waiters sleep on that monitor
 * until a release wakes them.
 */
package mirevel.atc;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

// Locks of this process by key.
class TdLock {

	private static final Map<String, Object> held = new HashMap<>();

	static synchronized int Lock(String RecKey, String TimOut, String AutoUnlock) throws InterruptedException {
		long end = System.currentTimeMillis() + Long.parseLong(TimOut) * 1000;
		while (held.containsKey(RecKey)) {
			long left = end - System.currentTimeMillis();
			if (left <= 0)
				return 1;
			// wait gives up the class monitor while sleeping. The loop rechecks the key after each
			// wakeup and recomputes what is left of TimOut seconds.
			TdLock.class.wait(left);
		}
		// A fresh token per hold lets the delayed release free only this hold. If the key was
		// unlocked and taken again, remove(key, token) finds a different token and leaves it.
		Object token = new Object();
		held.put(RecKey, token);
		if (!AutoUnlock.isEmpty() && !AutoUnlock.equals("0"))
			CompletableFuture.delayedExecutor(Long.parseLong(AutoUnlock), TimeUnit.SECONDS).execute(() -> release(RecKey, token));
		return 0;
	}

	static int tryLock(String key) throws InterruptedException {
		// A zero timeout makes end equal to now, so a held key returns 1 at once.
		return Lock(key, "0", "");
	}

	static synchronized int Unlock(String key) {
		return release(key, held.get(key)) ? 0 : 1;
	}

	private static synchronized boolean release(String key, Object token) {
		if (token == null || !held.remove(key, token))
			return false;
		TdLock.class.notifyAll();
		return true;
	}
}
