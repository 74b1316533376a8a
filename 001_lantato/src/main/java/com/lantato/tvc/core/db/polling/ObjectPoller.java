package com.lantato.tvc.core.db.polling;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.Tracer;
import com.lantato.tvc.core.db.DateUtils;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.db.util.SynchronizedObjectAction;
import com.lantato.tvc.core.util.concurrent.Task;
import com.lantato.tvc.core.util.concurrent.ThreadQueue;
import com.lantato.tvc.log4j.Logger;

/**
 * Runs a polling loop that takes one action at a time from a queue object and hands it to a worker
 * thread queue as a task.
 */
public abstract class ObjectPoller<T extends Action> {

	private static final Logger logger = Logger.getLogger(ObjectPoller.class);
	private final int sleepInterval;
	private final SynchronizedObjectAction<T> action;
	private final PollStrategy pollStrategy;
	
	/**
	 * Constructor.
	 * 
	 * @param objectId
	 * @param retyDelay
	 * @param retryCount
	 * @param exclusive
	 * @param sleepInterval
	 * @param pollStrategy
	 */
	public ObjectPoller(String objectId, long retyDelay, int retryCount, boolean exclusive, int sleepInterval, PollStrategy pollStrategy) {
		// The poll interval is never below 1000 ms, however small the configured value.
		this.sleepInterval = Math.max(1000, sleepInterval);
		this.pollStrategy = pollStrategy;
		// Each poll runs inside SynchronizedObjectAction on the queue object, with its retry
		// delay, retry count and exclusive flag.
		this.action = new SynchronizedObjectAction<T>(objectId, retyDelay, retryCount, exclusive) {
			@Override
			protected T perform(String objectId) throws TVCException {
				return nextAction(objectId);
			}
		};
	}

	/**
	 * Tells the poller to continue polling. This method would not return until
	 * isStopRequested returns true.
	 * 
	 * @param worker
	 */
	public void startPolling(ThreadQueue worker) {
		if (logger.isDebugEnabled()) {
			logger.debug("About to start the object poller...");
		}
		int exhaustedCount = 0;
		int checkCount = 0;
		for (;;) {
			if (logger.isDebugEnabled()) {
				logger.debug(String.format("About to check queue [count=%d]", ++checkCount));
			}
			// While every worker is busy, nothing is polled; the loop only sleeps, and
			// exhaustedCount grows so the sleep gets longer.
			if (isExhausted(worker)) {
				++exhaustedCount;
			} else {
				exhaustedCount = 0;				
				try {
					// The stop check follows the poll, so a job polled just before a stop is
					// discarded without being enqueued.
					T job = TxManager.doPrivilegedNoThrow(action);
					if (isStopRequested()) {
						if (logger.isDebugEnabled()) {
							logger.debug("Got stop signal, will terminate the polling...");
						}
						break;					
					}
					if (job != null) {
						Task task = createTask(job);
						if (task != null) {
							if (logger.isDebugEnabled()) {
								logger.debug(String.format(" Starting new job %-30s [%s]", job.getId(),
										DateUtils.formatISO8601DateTime(System.currentTimeMillis())));
							}
							worker.enqueue(task);
						}
						// After a job is found the loop polls again at once without sleeping,
						// which drains the queue quickly.
						continue;
					}
					if (Tracer.isTraceEnabled()) {
						logger.debug("  No object(s) in queue...");
					}
				} catch (Exception e) {
					logger.warn(e, e);
					// After an exception the loop continues straight away without sleeping.
					continue;
				}
			}
			try {
				int sleepInterval = getSleepInterval(exhaustedCount, this.sleepInterval);
				if (Tracer.isTraceEnabled()) {
					logger.debug(String.format("Entering sleep state for %d ms.", sleepInterval));
				}
				// Waiting on this object lets another thread call notify to end the sleep early.
				synchronized (this) {
					wait(sleepInterval);
				}
			} catch (Exception ex) {
				// ok
			}
		}
	}
	
	/**
	 * Calculates the sleep interval (in ms).
	 * 
	 * @param exhaustedCount
	 * @param sleepInterval
	 * @return
	 */
	protected int getSleepInterval(int exhaustedCount, int sleepInterval) {
		// Backoff while exhausted: 1000 ms per consecutive exhausted check, capped at
		// sleepInterval. For example, count 3 with interval 5000 gives 3000.
		return (exhaustedCount > 0) ? 
				Math.min(sleepInterval, (exhaustedCount * 1000)) : sleepInterval;
	}
	
	/**
	 * Tests if all threads in the worker are busy. 
	 * 
	 * @param worker
	 * @return
	 */
	protected boolean isExhausted(ThreadQueue worker) {
		// The pool is exhausted only when no thread is idle and the active count equals the
		// maximum.
		int active = worker.getActiveThreadCount();
		int waiting = worker.getWaitingThreadCount();
		if (waiting == 0 && active == worker.getMaxThreads()) {
			if (logger.isDebugEnabled()) {
				logger.debug(String.format("  All worker threads are busy... (active:%d, waiting: %d)", active, waiting));
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Tests if this poller has exclusive access.
	 * 
	 * @return
	 */
	public boolean getHasExclusiveAccess() {
		return action.getHasExclusiveAccess();
	}
	
	/**
	 * Tests if poller has received the stop signal.
	 * 
	 * @return
	 * @throws TVCException
	 */
	protected boolean isStopRequested() throws TVCException {
		return false;
	}
	
	/**
	 * Returns a new action.
	 * 
	 * @param objectId
	 * @return
	 * @throws TVCException
	 */
	protected T nextAction(String objectId) throws TVCException {
		// A null result from the strategy means the queue is empty and no action is created.
		PollData pd = pollStrategy.poll(objectId);
		if (pd != null) {
			return newAction(pd.getRelId(), pd.getJobId(), pd.getData());
		}
		return null;
	}
	
	/**
	 * Abstract method that can be overridden by subclasses to create a new action.
	 * 
	 * @param relId
	 * @param jobId
	 * @param data
	 * @return
	 * @throws TVCException
	 */
	protected abstract T newAction(String relId, String jobId, String data) throws TVCException;
	
	/**
	 * Abstract method that can be overridden by subclasses to create a new worker task.
	 * 
	 * @param action
	 * @return
	 * @throws TVCException
	 */
	protected abstract Task createTask(T action) throws TVCException;
	
}
