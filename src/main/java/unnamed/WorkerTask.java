package unnamed;

/**
 * Runs one job on a thread of its own. Cancelling keeps a job that has not begun from running and
 * interrupts a job that runs on another thread; a job may cancel its own task when it is done.
 */
public class WorkerTask implements Runnable {
    private Runnable job;
    private Thread thread;

    public synchronized void start(Runnable job) {
        // thread stays set after the job ends or is cancelled, so a task can be started only once.
        if (thread != null) {
            throw new IllegalStateException("WorkerTask already started");
        }
        this.job = job;
        thread = new Thread(this);
        thread.start();
    }

    public void run() {
        Runnable current;
        synchronized (this) {
            // The job is read under the lock, so a cancel made before the new thread gets here
            // stops the job from running at all.
            current = job;
        }
        if (current != null) {
            current.run();
        }
    }

    public void cancel() {
        Thread worker;
        synchronized (this) {
            job = null;
            worker = thread;
        }
        // A job that cancels its own task is not interrupted.
        if (worker != null && worker != Thread.currentThread()) {
            worker.interrupt();
        }
    }
}
