package com.lantato.tvc.core.util.concurrent;

/**
 * <p>
 * This class represents the task for {@link ThreadQueue} (to be executed later)
 * and to support direct execution as well. Your tasks must extend this class.
 * </p>
 * <p>
 * Basic tasks description:
 * </p>
 * <ul>
 * <li>a task can be "executed later" by putting the task in a {@link ThreadQueue}</li>
 * <li>a task can be executed directly by calling {@link #execute()} directly</li>
 * <li>if a task "fails", a {@link TaskFailure} is thrown and stored in the
 * instance</li>
 * </ul>
 */
public abstract class Task {

	/**
	 * Guards the static counter so that concurrent constructors never get the same value.
	 */
	private static final Object BASE_LOCK = new Object();
	// Counter used when generating ids
	private static long base;

	private final Object theMonitor;

	private final String id;
	private QueueStatus status;
	private transient ThreadQueue queue;
	private transient Thread thread;
	private TaskFailure failure;
	private boolean canceled;

	/**
	 * Constructs a task. This will call {@link #generateUniqueId()} with a
	 * lock!
	 */
	public Task() {
		// The task itself is the monitor. Code that synchronizes on a task instance contends with
		// these methods and receives their notifyAll.
		theMonitor = this;
		status = QueueStatus.INACTIVE;
		id = generateUniqueId();
	}

	public final int getQueuePosition() {
		synchronized (theMonitor) {
			return queue != null ? queue.getPosition(this) : -1;
		}
	}

	public final QueueStatus getQueueStatus() {
		synchronized (theMonitor) {
			return status;
		}
	}

	public final boolean isInactive() {
		synchronized (theMonitor) {
			return status == QueueStatus.INACTIVE;
		}
	}

	public final boolean isPending() {
		synchronized (theMonitor) {
			return status == QueueStatus.PENDING;
		}
	}

	public final boolean isRunning() {
		synchronized (theMonitor) {
			return status == QueueStatus.RUNNING;
		}
	}

	public final boolean isSuccess() {
		synchronized (theMonitor) {
			return status == QueueStatus.SUCCESS;
		}
	}

	public final boolean isFailure() {
		synchronized (theMonitor) {
			return status == QueueStatus.FAILURE;
		}
	}

	public final boolean isCanceled() {
		synchronized (theMonitor) {
			return status == QueueStatus.CANCELED;
		}
	}

	public final boolean isComplete() {
		synchronized (theMonitor) {
			return status == QueueStatus.SUCCESS ||
					status == QueueStatus.FAILURE ||
					status == QueueStatus.CANCELED;
		}
	}

	/**
	 * Changes the status and <code>notifyAll()</code> waiting threads.
	 * 
	 * @param status
	 * 
	 */
	final void changeStatus(QueueStatus status) {
		synchronized (theMonitor) {
			this.status = status;
			theMonitor.notifyAll();
		}
	}

	/**
	 * The monitor to be used by sub classes when they want to implement some
	 * internal synchronization!
	 * 
	 * @return Monitor to use
	 */
	final Object monitor() {
		return theMonitor;
	}

	/**
	 * Marks the task as canceled.
	 * <p>
	 * This default implementation sets the internal canceled flag, interrupts
	 * the task thread and notifies the queue holding the task.
	 * Overriding implementations should ensure to call <code>super.cancel()</code>
	 * before other canceling logic.
	 * </p>
	 * <p>
	 * Typically cancelable tasks should check {@link #wasCanceled()} at
	 * regularly intervals to see if they can stop execution for other reasons
	 * than thread interruption.
	 * </p>
	 */
	public void cancel() {
		synchronized (theMonitor) {
			canceled = true;

			// The worker thread is interrupted while the lock is held, so it cannot be replaced
			// mid-cancel.
			final Thread theThread = thread;
			if (theThread != null) {
				theThread.interrupt();
			}
			final ThreadQueue theQueue = queue;
			if (theQueue != null) {
				// Called with this task's monitor held, so the queue must not wait on this task
				// here.
				theQueue.handleCanceled(this);
			}
		}
	}

	/**
	 * Checks if the task is marked for cancellation, in which case a TaskCanceled is thrown!
	 * @throws TaskCanceled
	 */
	protected void wasCanceled() throws TaskCanceled {
		synchronized (theMonitor) {
			if (canceled) {
				throw new TaskCanceled();
			}
		}
	}

	/**
	 * <p>
	 * Simple <code>Object.wait(timeout)</code> support.
	 * </p>
	 * 
	 * @param timeout Milliseconds, 0 waits forever
	 * @return <code>true</code> if the task succeeded
	 * @throws InterruptedException if interrupted or the timeout elapsed
	 */
	public boolean waitFor(long timeout) throws InterruptedException {

		// A timeout of 0 means wait without limit.
		final boolean canTimeout = timeout != 0;
		final long begin = System.currentTimeMillis();

		long t = timeout;
		// monitor held from inside isComplete()
		// should be fully released while waiting
		// so that the waited job have a chance to
		// notifyAll() when done/complete.
		synchronized (theMonitor) {
			while (!isComplete()) {
				// The remaining time is recomputed after every wake-up, so notifications and
				// spurious wake-ups do not extend the total wait.
				t = timeout - (System.currentTimeMillis() - begin);
				if (canTimeout && t <= 0) {
					throw new InterruptedException("Timeout");
				}
				// Without a timeout, t is negative, so this becomes wait(0) and waits without
				// limit.
				theMonitor.wait(Math.max(t, 0));
			}
			// Returns false for FAILURE and CANCELED. Only SUCCESS yields true.
			return isSuccess();
		}
	}

	/**
	 * To wait <b>forever</b> on a task (to complete). Convenience method that
	 * calls {@link #waitFor(long)} with parameter 0 (== forever)
	 * 
	 * @throws InterruptedException
	 */
	public boolean waitFor() throws InterruptedException {
		return waitFor(0);
	}

	/**
	 * Interrupts are swallowed and waiting resumes. The thread's interrupt status is not restored.
	 */
	public boolean waitForUninterruptedly() {
		while (true) {
			try {
				return waitFor();
			} catch (InterruptedException e) {}
		}
	}

	/** @return id of the task */
	public final String getId() {
		return id;
	}

	public final TaskFailure getTaskFailure() {
		synchronized (theMonitor) {
			return failure;
		}
	}

	final void setTaskFailure(TaskFailure failure) {
		synchronized (theMonitor) {
			this.failure = failure;
		}
	}

	public final ThreadQueue getThreadQueue() {
		synchronized (theMonitor) {
			return queue;
		}
	}

	final void setThreadQueue(ThreadQueue queue) {
		synchronized (theMonitor) {
			this.queue = queue;
		}
	}

	final void setThread(Thread thread) {
		synchronized (theMonitor) {
			this.thread = thread;
		}
	}

	public void fail(String message) throws TaskFailure {
		throw new TaskFailure(message);
	}

	public void fail(String message, Throwable cause) throws TaskFailure {
		throw new TaskFailure(message, cause);
	}

	public abstract void execute() throws TaskFailure;

	/**
	 * The instance variables of this task; useful during subclass specific string representations etc.
	 * 
	 * @return non empty String
	 */
	protected String paramString() {
		return "id=" + getId() + ", status=" + getQueueStatus();
	}

	/**
	 * Standard implementation to default to <i>classname</i> [ <i>paramString</i> ] on 
	 * converting a Task to a string. Subclasses may use this method to extend the
	 * information represented in a string.
	 */
	@Override
	public String toString() {
		return getClass().getName() + " [" + paramString() + "]";
	}

	/**
	 * <p>
	 * Makes a unique id from the current <i>time</i> (upper half) and a
	 * counter (lower half).
	 * </p>
	 * 
	 * @return 32 long hex number as a string
	 */
	private static String generateUniqueId() {

		final long next;
		synchronized (Task.BASE_LOCK) {
			next = Task.base++;
		}

		final long time = System.currentTimeMillis();
		// The id is 32 hex chars. Chars 0-15 hold the time in ms and chars 16-31 the counter, each
		// right-aligned with leading zeros. Counter 255 puts "ff" at positions 30-31.
		final StringBuilder id = new StringBuilder("00000000000000000000000000000000");

		String hex = Long.toHexString(next);
		for (int i = 0; i < hex.length(); i++) {
			id.setCharAt(32 - hex.length() + i, hex.charAt(i));
		}

		hex = Long.toHexString(time);
		for (int i = 0; i < hex.length(); i++) {
			id.setCharAt(16 - hex.length() + i, hex.charAt(i));
		}

		return id.toString();
	}
}
