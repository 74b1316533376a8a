package com.lantato.tvc.core.util.concurrent;

import com.lantato.tvc.log4j.Logger;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * A queue of tasks to be executed by pool of threads.
 */
public final class ThreadQueue {
	
	/**	Logger */
	private static final Logger	logger		= Logger.getLogger(ThreadQueue.class);
	/* Queue */
	/** List of tasks in queue */
	private final List<Task>		tasks		= new LinkedList<Task>();
	/* Configuration */
	/** Daemon threads setting */
	private final boolean			daemonThreads;
	/** Minimum number of threads */
	private final int				minThreads;
	/** Maximum number of threads */
	private final int				maxThreads;
	/** Time without activity until one thread is stopped */
	private final long				shrinkTimeout;
	/* Threads */
	/** Group to group threads together */
	private final ThreadGroup		threadGroup;
	/* Handlers */
	/** Failure handler */
	private final TaskFailureHandler failureHandler;

	/* State */
	/**
	 * Has queue started threads
	 */
	private boolean					started;
	/**
	 * Has queue been stopped
	 */
	private boolean					stopped;
	/* Monitoring */
	/**
	 * Number of threads waiting for new tasks
	 */
	private int						waitingThreadCount;
	/**
	 * Number of threads currently started
	 */
	private int						startedThreadCount;
	/**
	 * Total number of threads started (also deleted threads)
	 */
	private int						totalThreadCount;
	/**
	 * Unique thread queue counter (used when naming thread groups).
	 */
	private static long threadQueueCount;	  
	
	/**
	 * Creates a new thread queue with default settings.
	 */
	public ThreadQueue() {
		// Defaults: three to ten threads, non-daemon setting, one thread removed after ten seconds
		// idle, no failure handler.
		this(3, 10, false, 10000, null);
	}
	
	/**
	 * Creates a new thread queue using the given settings.
	 * 
	 * @param minThreads 
	 *            Minimum number of concurrent threads (will be greater than or equal to one)		
	 * @param maxThreads 
	 *            Maximum number of concurrent threads (will be greater than or equal to <code>minThreads</code>)		
	 * @param daemonThreads 
	 *            Daemon threads setting      
	 * @param shrinkTimeout 
	 *            Time without activity (in milliseconds) until one of the currently started threads is removed 
	 *            (always greater than zero)
	 * @param failureHandler 
	 *            Failure handler or <code>null</code>
	 */
	public ThreadQueue(int minThreads, int maxThreads, boolean daemonThreads, long shrinkTimeout, TaskFailureHandler failureHandler) {
		this(minThreads, maxThreads, daemonThreads, shrinkTimeout, failureHandler, null);
	}
	
	/**
	 * Creates a new thread queue using the given settings.
	 * 
	 * @param minThreads 
	 *            Minimum number of concurrent threads (will be greater than or equal to one)		
	 * @param maxThreads 
	 *            Maximum number of concurrent threads (will be greater than or equal to <code>minThreads</code>)		
	 * @param daemonThreads 
	 *            Daemon threads setting      
	 * @param shrinkTimeout 
	 *            Time without activity (in milliseconds) until one of the currently started threads is removed 
	 *            (always greater than zero)
	 * @param failureHandler 
	 *            Failure handler or <code>null</code>
	 * @param threadGroupId ID of thread group (or <code>null</code> to use <code>ThreadQueue</code>)
	 */
	public ThreadQueue(int minThreads, int maxThreads, boolean daemonThreads, long shrinkTimeout, TaskFailureHandler failureHandler, String threadGroupId) {
		this.minThreads			= Math.max(minThreads, 1);
		// Taking the larger of both bounds means a maximum below the minimum is raised to it, e.g.
		// (5, 2) gives five to five.
		this.maxThreads			= Math.max(Math.max(minThreads, maxThreads), 1);
		this.daemonThreads		= daemonThreads;
		// A zero or negative timeout becomes one millisecond, so next() never waits with zero,
		// which would mean waiting forever.
		this.shrinkTimeout		= Math.max(shrinkTimeout, 1);
		this.failureHandler		= failureHandler;
		
		started					= false;
		stopped					= false;
		
		final long thisThreadQueue;	
		// The class lock keeps group suffixes unique across queues created concurrently.
		synchronized (ThreadQueue.class) {
			thisThreadQueue		= ThreadQueue.threadQueueCount++;
		}
		
		if (threadGroupId == null) {
			threadGroupId		= "ThreadQueue";
		}
		
		threadGroup				= new ThreadGroup(threadGroupId + "-" + thisThreadQueue);
		// A daemon group is destroyed automatically once its last thread ends.
		threadGroup.setDaemon(true);
	}
	
	/**
	 * Returns the minimum number of concurrent threads (will be greater than or equal to one)
	 * 
	 * @return Minimum number of concurrent threads
	 */
	public int getMinThreads() {
		return minThreads;
	}
	
	/**
	 * Returns the maximum number of concurrent threads (will be greater than or equal to <code>minThreads</code>)
	 * 
	 * @return Maximum number of concurrent threads
	 */
	public int getMaxThreads() {
		return maxThreads;
	}
	
	/**
	 * Returns the daemon threads setting given at construction.
	 * 
	 * @return Daemon threads setting
	 */
	public boolean isDaemonThreads() {
		return daemonThreads;
	}
	
	/**
	 * Returns the number of active threads
	 * 
	 * @return Number of active threads
	 */
	public int getActiveThreadCount() {
		synchronized (tasks) {
			return startedThreadCount;
		}
	}
	
	/**
	 * Returns the number of waiting threads, i.e. threads which are currently not processing any tasks.
	 * 
	 * @return Number of waiting threads
	 */
	public int getWaitingThreadCount() {
		synchronized (tasks) {
			return waitingThreadCount;			
		}
	}
	
	/**
	 * Checks if the thread pool has been started or not.
	 * 
	 * @return <code>true</code> if pool has been started
	 */
	public boolean isStarted() {
		synchronized (tasks) {
			return started;
		}
	}
	
	/**
	 * Checks if the thread pool has been stopped or not.
	 * 
	 * @return <code>true</code> if pool has been stopped
	 */	
	public boolean isStopped() {
		synchronized (tasks) {
			return stopped;
		}
	}
	
	/**
	 * Stops all threads in queue. All currently active (and waiting) threads will be interrupted and 
	 * no task will be started once the thread queue has been stopped.
	 */
	public void stop() {
		synchronized (tasks) {
			stopped			= true;
			// Interrupting the group wakes waiting threads so they see the stopped flag and exit
			// through maybeStopped().
			threadGroup.interrupt();
		}
	}
	
	/**
	 * Starts the thread queue by creating <code>minThreads</code> and letting these threads start
	 * processing tasks in queue. Only works on newly created thread queue instances.
	 */
	public void start() {
		synchronized (tasks) {
			if (started) {
				throw new IllegalStateException("Already started");
			}
			started			= true;
			
			// Threads are created while holding the task lock, so the counters stay in step with
			// the threads started.
			for (int i = 0; i < minThreads; i++) {
				startThread();
			}
		}
	}
	
	/**
	 * Returns 0 for a running task, its queue index otherwise, and -1 when it is neither running
	 * nor queued.
	 */
	public int getPosition(Task task) {
		synchronized (tasks) {
			if (task.isRunning()) {
				return 0;
			}
			return tasks.indexOf(task);
		}
	}
	
	/**
	 * Adds the task to this queue and lets a thread process this task when possible.
	 * 
	 * @param task Task to enqueue
	 */
	public void enqueue(Task task) {
		if (task == null) {
			throw new NullPointerException();
		}
		// The order is task monitor first, then the task list; handleCanceled and the executor
		// keep the same order.
		synchronized (task.monitor()) {
			if (!task.isInactive()) {
				throw new IllegalStateException();
			}
			
			try {
				// A task already canceled before queuing is marked CANCELED and rejected instead
				// of being queued.
				task.wasCanceled();
			} catch (TaskCanceled canceled) {
				task.changeStatus(QueueStatus.CANCELED);
				throw new IllegalStateException();
			}
			
			task.setThreadQueue(this);
			
			synchronized (tasks) {
				tasks.add(task);
				// Wakes waiting threads; maybeGrow then adds a thread only if there are fewer
				// waiting threads than queued tasks.
				tasks.notifyAll();
				
				maybeGrow();				
			}
			// PENDING is set after the task is queued, but still under the task monitor, so a
			// worker cannot mark it RUNNING first.
			task.changeStatus(QueueStatus.PENDING);
		}
	}
	
	void handleCanceled(Task task) {
		if (task != null) {
			synchronized (task.monitor()) {
				synchronized (tasks) {
					// Only a task still in the list is changed; a task already taken by a worker
					// keeps its status.
					if (tasks.remove(task)) {
						task.changeStatus(QueueStatus.CANCELED);
						task.setThreadQueue(null);
					}
				}
			}		
		}
	}
	
	/**
	 * Returns the next task, waiting until one is available.
	 * 
	 * @return Next task
	 * @throws InterruptedException if the queue was stopped or the thread should shrink away
	 */	
	protected Task next() throws InterruptedException {
		synchronized (tasks) {
			// The counter is always decremented in the finally block, including when an exception
			// ends the wait.
			waitingThreadCount++;
			try {
				long beginWait		= System.currentTimeMillis();
				while (tasks.isEmpty()) {
					maybeStopped();
					
					// The remaining wait is counted from beginWait, so spurious or notifyAll
					// wakeups do not restart the shrink timer.
					long waitTimeout		= shrinkTimeout - (System.currentTimeMillis() - beginWait);
					try {
						if (waitTimeout < 1) {
							// An expired timeout takes the same path as an interrupt, letting the
							// thread shrink away or restart its wait.
							throw new InterruptedException();
						} else {
							tasks.wait(waitTimeout);							
						}
					} catch (InterruptedException ie) {
						maybeStopped();
						maybeShrink();
						
						// A thread that must stay because the pool is at its minimum starts a new
						// full idle period.
						beginWait		= System.currentTimeMillis();
						waitTimeout		= shrinkTimeout;
					}
				}
				// Checked again so that no task is handed out once stop() has run, even if tasks
				// are queued.
				maybeStopped();
				
				return tasks.remove(0);
			} finally {
				waitingThreadCount--;
			}
		}
	}
		
	private void maybeStopped() throws InterruptedException {
		if (stopped) {
			// Callers hold the task lock; the started count drops before throwing, because the
			// thread is about to end.
			startedThreadCount--;
			throw new InterruptedException("Stopped");			
		}
	}

	/**
	 * Shrinks the number of threads if we have more threads than minimum allowed threads.  
	 * 
	 * @throws InterruptedException If thread has been interrupted
	 */
	private void maybeShrink() throws InterruptedException {
		// Only one thread per timeout leaves, and never below minThreads.
		if (startedThreadCount > getMinThreads()) {
			startedThreadCount--;
			throw new InterruptedException("Shrink");			
		}				
	}

	/**
	 * Grows the number of threads if possible.
	 */
	private void maybeGrow() {
		// Do we have room for more threads?
		if (startedThreadCount < getMaxThreads()) {
			
			/*
			 * Do we really need more threads? If the number of waiting threads is smaller than the work to be
			 * done, then create a new thread.
			 */
			if (waitingThreadCount < tasks.size()) {
				startThread();				
			}
		}
	}		
	
	/**
	 * Starts a new thread.
	 */
	private void startThread() {
		// Names look like "ThreadQueue-0-3"; totalThreadCount keeps names unique after threads
		// exit.
		final Thread t = new Thread(threadGroup, new QueueExecutor(), threadGroup.getName() + "-" + totalThreadCount);
		// Worker threads follow the daemonThreads setting.
		t.setDaemon(daemonThreads);
		t.start();
		
		startedThreadCount++;
		totalThreadCount++;		
	}
	
	protected void handleFailure(Task task) {
		if (failureHandler != null) {
			failureHandler.failed(task);
		}
	}
	
	/**
	 * Class for executing tasks in queue.
	 * 
	 */
	protected class QueueExecutor implements Runnable {
		
		/** Current task */
		private Task current;
		
		/**
		 * Returns the task currently executing or <code>null</code>
		 * if none
		 * 
		 * @return Task
		 */
		public synchronized Task getCurrentTask() {
			return current;
		}
		
		@Override
		public void run() {
			if (ThreadQueue.logger.isDebugEnabled()) {
				ThreadQueue.logger.debug("Thread started [" + paramString() + "]");
			}
			try {
				while (true) {
				
					// An InterruptedException from next() ends this worker thread for good.
					Task task = next();
					
					synchronized (this) {
						current		= task;
					}
					try {
						synchronized (task.monitor()) {
							// Cancellation is checked under the monitor before RUNNING, so a
							// canceled task never runs.
							task.wasCanceled();
							task.setThread(Thread.currentThread());
							task.changeStatus(QueueStatus.RUNNING);
						}
						
						// Clears any pending interrupt, such as one from a shrink timeout, so it
						// cannot reach the task.
						Thread.interrupted();
						task.execute();
						
						synchronized (task.monitor()) {
							// A cancel that arrives during execution turns the result into
							// CANCELED rather than SUCCESS.
							task.wasCanceled();
							task.changeStatus(QueueStatus.SUCCESS);
						}
					} catch (TaskCanceled canceled) {
						task.changeStatus(QueueStatus.CANCELED);
					} catch (TaskFailure failure) {
						task.setTaskFailure(failure);
						task.changeStatus(QueueStatus.FAILURE);
						handleFailure(task);
					} catch (Throwable t) {
						// Any other throwable, Errors included, is wrapped so that one bad task
						// cannot end the worker.
						task.setTaskFailure(new TaskFailure("Unknown failure", t, new Date()));
						task.changeStatus(QueueStatus.FAILURE);
						handleFailure(task);
					} finally {
						// The cleanup always runs, so the task can be queued again once it
						// finishes.
						task.setThreadQueue(null);
						task.setThread(null);
						task			= null;
						
						synchronized (this) {
							current			= null;
						}
					}
				}
			} catch (InterruptedException ie) {
				if (ThreadQueue.logger.isDebugEnabled()) {
					ThreadQueue.logger.debug("Thread interrupted [cause=" + ie.getMessage() + "]");
				}
			} finally {
				if (ThreadQueue.logger.isDebugEnabled()) {
					ThreadQueue.logger.debug("Thread dead [" + paramString() + "]");
				}
			}
		}
	}
	
	
	protected String paramString() {
		final int stc;
		final int wtc;
		final int size;
		
		synchronized (tasks) {
			stc				= startedThreadCount;
			wtc				= waitingThreadCount;
			size			= tasks.size();
		}
		
		return "threads=" + stc + ", waitingThreads=" + wtc + ", tasks=" + size;
	}
	
	@Override
	public String toString() {
		return getClass().getName() + " [" + paramString() + "]";
	}		
}
