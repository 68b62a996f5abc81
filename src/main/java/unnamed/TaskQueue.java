package unnamed;

import java.util.Vector;

/**
 * Runs posted tasks one after another, in posting order, on a single queue thread, each under the
 * engine lock (EngineFacade.class). The thread is started by a post when none is running and ends when the
 * queue is empty.
 */
public final class TaskQueue implements Runnable {
    public static final TaskQueue instance = new TaskQueue();

    private final Vector tasks = new Vector();
    private Thread thread;

    private TaskQueue() {
    }

    public synchronized void post(Runnable task) {
        tasks.addElement(task);
        // At most one queue thread exists at a time.
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
    }

    public void run() {
        while (true) {
            Runnable task;
            synchronized (this) {
                // The empty check and clearing thread share the lock with post, so a task posted
                // now either is taken here or starts a new thread.
                if (tasks.isEmpty()) {
                    thread = null;
                    return;
                }
                task = (Runnable) tasks.elementAt(0);
                // Taken from the front: tasks run in posting order.
                tasks.removeElementAt(0);
            }
            try {
                // tasks call script, so they run under the engine lock
                synchronized (EngineFacade.class) {
                    task.run();
                }
            } catch (Throwable t) {
                // a failing task must not stop the queue
            }
        }
    }
}
