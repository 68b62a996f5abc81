/*
 * Keeps a single MidletRuntime for the process under a class-wide lock; start creates it only when
 * none exists, and getInstance returns null before start or after stop.
 */
package unnamed;

import com.blstk.hosts.cldc.SwfMidlet;

public class MidletHolder {
	
	private static MidletRuntime instance;
	
	public static void start(SwfMidlet midlet) {
		synchronized (MidletHolder.class) {
			initialize(midlet);
		}
	}
	
	public static void stop() {
		MidletRuntime p = null;
		synchronized (MidletHolder.class) {
			// Cleared under the lock so that concurrent stops shut it down once.
			if (instance != null) {
				p = instance;
				instance = null;
			}
		}
		// shut down outside the lock
		if (p != null) {
			p.shutdown();
		}
	}
	
	private static void initialize(SwfMidlet midlet) {
		synchronized (MidletHolder.class) {
			if (instance == null) {
				instance = new MidletRuntime(midlet);
			}
		}
	}
	
	public static MidletRuntime getInstance() {
		synchronized (MidletHolder.class) {
			return instance;
		}
	}
}
