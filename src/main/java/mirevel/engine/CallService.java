package mirevel.engine;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import mirevel.context.Context;

public class CallService {

	// Runs the service on a new thread, which shares the caller's Context; past TimOut seconds it
	// is cancelled.
	public static int callService(String app, String service, String TimOut) throws TimeoutException {
		FutureTask<Integer> task = new FutureTask<>(Context.getInstance(AppEngine.class).getService(app, service));
		new Thread(task).start();
		try {
			return task.get(Long.parseLong(TimOut), TimeUnit.SECONDS);
		} catch (TimeoutException e) {
			task.cancel(true);
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
