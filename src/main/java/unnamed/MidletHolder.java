package unnamed;

import com.blstk.hosts.cldc.SwfMidlet;

public class MidletHolder {
	
	public static Class lockClass;
	
	private static MidletRuntime instance;
	
	/**
	 * Creates the runtime at most once; later calls keep the existing instance.
	 */
	public static void start(SwfMidlet midlet) {
		if(lockClass == null) {
			lockClass = loadClass("unnamed.MidletHolder");
		}
		
		synchronized (lockClass) {
			initialize(midlet);
		}
	}
	
	/**
	 * Clears the held runtime under the lock, then shuts it down after releasing it. A concurrent
	 * start can therefore create a fresh runtime while the old one is still shutting down.
	 */
	public static void stop() {
		if(lockClass == null) {
			lockClass = loadClass("unnamed.MidletHolder");
		}
				
		MidletRuntime p = null;
		synchronized (lockClass) {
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
		if(lockClass == null) {
			lockClass = loadClass("unnamed.MidletHolder");
		}
		
		synchronized (lockClass) {
			if (instance == null) {
				instance = new MidletRuntime(midlet);
			}
		}
	}
	
	public static MidletRuntime getInstance() {
		if(lockClass == null) {
			lockClass = loadClass("unnamed.MidletHolder");
		}
		
		synchronized (lockClass) {
			return instance;
		}
	}
	
	public static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
