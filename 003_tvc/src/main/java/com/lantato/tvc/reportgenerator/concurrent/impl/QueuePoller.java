/*
 * Polls one report queue object for job objects in the waiting state and runs each one as a task
 * on a bounded thread pool. start() picks a poll strategy, wraps this object in an
 * ObjectPollerImpl whose hooks call back into newJob, createTask, wasPolled and isStopped, and
 * then blocks in startPolling. Once that call returns, it reports any unfinished work and stops
 * the pool. Subclasses supply job construction and task creation, and may override getAgentId
 * (default null) and isStopped (default false). The queue's object id serves as the polled object
 * id and, for the query strategy, as the only member of a named set.
 */
package com.lantato.tvc.reportgenerator.concurrent.impl;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.DateUtils;
import com.lantato.tvc.core.db.SetUtils;
import com.lantato.tvc.core.db.polling.ExpanderBasedPollStrategy;
import com.lantato.tvc.core.db.polling.MQLExpanderBasedPollStrategy;
import com.lantato.tvc.core.db.polling.ObjectPoller;
import com.lantato.tvc.core.db.polling.PollStrategy;
import com.lantato.tvc.core.db.polling.QueryBasedPollStrategy;
import com.lantato.tvc.core.db.select.Statement;
import com.lantato.tvc.core.util.ObjectUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.concurrent.Task;
import com.lantato.tvc.core.util.concurrent.TaskFailureHandler;
import com.lantato.tvc.core.util.concurrent.ThreadQueue;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.reportgenerator.concurrent.Job;

import java.io.PrintStream;

public abstract class QueuePoller {

  private static final Logger logger = Logger.getLogger(QueuePoller.class);

  /**
   * Shared by every poller instance; it only logs the cause of a failed task as a warning and
   * takes no other action.
   */
  private static final TaskFailureHandler FAILURE_HANDLER = new TaskFailureHandler() {
    public void failed(final Task task) {
      logger.warn("Failed to process task...", task.getTaskFailure().getCause());
    }
  };

  private final ReportQueue queue;

  private final ThreadQueue worker;

  private final boolean log;
  private final int sleepInterval;
  private final boolean exclusive;

  public QueuePoller(final ReportQueue queue, final int threadCount, final boolean exclusive, final int sleepInterval, final boolean log) {
    this.queue = queue;
    this.log = log;
    this.exclusive = exclusive;
    this.sleepInterval = sleepInterval;
    // A threadCount below 1 is raised to 1, so 0 or -3 still yields one thread. The pool is named
    // after the queue.
    this.worker = new ThreadQueue( //
        0, //
        Math.max(threadCount, 1), //
        true, //
        300000L, // 5 mins
        FAILURE_HANDLER, //
        queue.getName()//
    );
  }

  protected ReportQueue getQueue() {
    return queue;
  }

  /**
   * Returns null here, which makes printInfo leave out the Agent ID line; a subclass overrides it
   * to show one.
   */
  protected String getAgentId() {
    return null;
  }

  /**
   * The lines after startPolling run only once that call returns. worker.stop() comes last, so the
   * active and waiting counts are read while the pool still exists.
   */
  public void start() throws TVCException {
    PrintStream ps = System.out;
    printInfo(ps);
    // Passes a retry delay of 1000 and a retry count of 60. Any sleep interval under 3000 is
    // replaced by 30000: 2000 becomes 30000, while 5000 stays 5000. The per-job start lines go to
    // stdout only when log is set, and null switches them off.
    ObjectPoller<Job> objectPoller = new ObjectPollerImpl( //
        this, //
        1000, //
        60, //
        exclusive, //
        sleepInterval < 3000 ? 30000 : sleepInterval, //
        getPollHandler(), //
        log ? ps : null //
    );
    objectPoller.startPolling(worker);
    ps.println("About to terminate the agent!");
    // The leftover counts are printed only when logging is on and at least one of them is
    // non-zero.
    if (log) {
      int active = worker.getActiveThreadCount();
      int waiting = worker.getWaitingThreadCount();
      if (active > 0 || waiting > 0) {
        ps.println("There are still uncompleted tasks waiting for completion:");
        if (active > 0) {
          ps.println(String.format("Active  : %d", active));
        }
        if (waiting > 0) {
          ps.println(String.format("Waiting : %d", waiting));
        }
      }
    }
    worker.stop();
  }

  protected void printInfo(PrintStream ps) {
    ps.println();
    ps.println("Starting agent....");
    ps.println();
    String fmt = "    %15s : %s";
    String agentId = getAgentId();
    if (agentId != null) {
      ps.println(String.format(fmt, "Agent ID", agentId));
    }
    ps.println(String.format(fmt, "Queue Name", queue.getName()));
    ps.println(String.format(fmt, "Queue ID", queue.getObjectId()));
    ps.println(String.format(fmt, "Thread Count", worker.getMaxThreads()));
    ps.println(String.format(fmt, "Exclusive", exclusive ? "YES" : "No"));
    ps.println();
    ps.println("Waiting for new jobs...");
  }

  protected abstract Task createTask(Job job) throws TVCException;

  /**
   * Checked through ObjectPollerImpl.isStopRequested; this default never asks polling to stop.
   */
  protected boolean isStopped() throws TVCException {
    return false;
  }

  /**
   * Called with whatever nextAction returned, before it goes back to the poller; the default does
   * nothing.
   */
  protected void wasPolled(Job job) {}

  /**
   * Reached through ObjectPollerImpl.newAction with the relationship id, job id and job data that
   * the poller hands over.
   */
  protected abstract Job newJob(String relId, String jobId, String jobData) throws TVCException;

  /**
   * Picks the strategy from the queuePollStrategy system property, compared case-insensitively:
   * "query", "expand-select", "expansion-iterator", "mql-expand", or a Java class name that is
   * instantiated as a PollStrategy. Every built-in strategy filters on the waiting state and
   * selects the description, which holds the job payload.
   */
  private PollStrategy getPollHandler() {
    PollStrategy strategy = null;
    // nullIfEmpty makes an empty property behave like an unset one, which leads to the default
    // strategy.
    final String pollerType = StringUtils.nullIfEmpty(System.getProperty("queuePollStrategy"));
    final String jobType = SchemaConstants.type_Job.get();
    final String jobRel = SchemaConstants.relationship_Job.get();
    final String vault = com.lantato.tvc.core.db.SchemaConstants.vault_TVCAdminVault.get();
    final String select = Statement.DESCRIPTION.getStatement();
    // With the fallback state names this gives current == 'Waiting'.
    final String objectWhere = String.format("current == '%s'", ReportJobStates.getInstance().getWaitingState());
    if (pollerType != null) {
      try {
        if ("query".equalsIgnoreCase(pollerType)) {
          // The query strategy needs the queue object in a named set, so that the where clause can
          // test the job relationship with toset.
          String setName = ensureSet(queue.getObjectId());
          String where = String.format("%s && toset[%s,%s] == True", objectWhere, setName, jobRel);
          strategy = new QueryBasedPollStrategy(jobType, vault, jobRel, where, select);
        }
        else if ("expand-select".equalsIgnoreCase(pollerType)) {
          strategy = new ExpanderBasedPollStrategy(jobType, jobRel, objectWhere, select, true, false);
        }
        else if ("expansion-iterator".equalsIgnoreCase(pollerType)) {
          strategy = new ExpanderBasedPollStrategy(jobType, jobRel, objectWhere, select, true, true);
        }
        else if ("mql-expand".equalsIgnoreCase(pollerType)) {
          strategy = new MQLExpanderBasedPollStrategy(jobType, jobRel, objectWhere, select, true);
        }
        else if (StringUtils.isJavaClassName(pollerType)) {
          strategy = (PollStrategy) ObjectUtils.createInstance(pollerType, PollStrategy.class);
        }
      }
      catch (TVCException t) {
        // Only TVCException is caught here; any other exception from building a strategy
        // propagates out of start().
        logger.warn(String.format("Unable to create poller strategy '%s'. Will use the default strategy. ", pollerType), t);
      }
    }
    // strategy is also null when the property is set to a value that is neither a known keyword
    // nor a class name. The fallback is the same expander as "expansion-iterator", with both flags
    // true.
    if (strategy == null) {
      if (logger.isInfoEnabled()) {
        logger.info("Using default queue polling strategy (expansion iterator)");
      }
      strategy = new ExpanderBasedPollStrategy(jobType, jobRel, objectWhere, select, true, true);
    }
    else {
      if (logger.isInfoEnabled()) {
        logger.info(String.format("Using queue polling strategy '%s' (%s)", pollerType, strategy.getClass().getName()));
      }
    }
    return strategy;
  }

  /**
   * The set name is built from the queue id, so id "1.2.3" gives ".tvc.queue.1.2.3".
   */
  private static String ensureSet(String queueId) throws TVCException {
    String setName = ".tvc.queue." + queueId;
    // create the set
    boolean queueAdded = SetUtils.createSet(setName, null);
    if (queueAdded || !isOidInSet(setName, queueId)) {
      // if the set was just created or doesn't hold the queue object, save the queue object into it
      SetUtils.saveObjectsIntoSet(setName, new String[] {queueId}, false);
    }
    return setName;
  }

  /**
   * Returns true only when the set holds exactly one id and that id equals oid. An empty set, or a
   * set with extra members, returns false, so ensureSet saves the queue id into it again.
   */
  private static boolean isOidInSet(String setName, String oid) throws TVCException {
    String[] oids = SetUtils.getObjectIdsFromSet(setName);
    if (oids != null && oids.length == 1) {
      return oids[0].equals(oid);
    }
    return false;
  }

  /**
   * Binds the generic ObjectPoller to the enclosing QueuePoller: it polls the queue's object id
   * and forwards each hook to the outer class.
   */
  private static class ObjectPollerImpl extends ObjectPoller<Job> {

    private final QueuePoller queuePoller;

    private final PrintStream logTo;

    public ObjectPollerImpl( //
        final QueuePoller queuePoller, //
        final long retyDelay, //
        final int retryCount, //
        final boolean exclusive, //
        final int sleepInterval, //
        final PollStrategy handler, //
        final PrintStream logTo//
    ) {
      super( //
          queuePoller.getQueue().getObjectId(), //
          retyDelay, //
          retryCount, //
          exclusive, //
          sleepInterval, //
          handler//
      );
      this.queuePoller = queuePoller;
      this.logTo = logTo;
    }

    @Override
    protected Job nextAction(String objectId) throws TVCException {
      Job job = super.nextAction(objectId);
      queuePoller.wasPolled(job);
      return job;
    }

    @Override
    protected Job newAction(final String relId, final String jobId, final String jobData) throws TVCException {
      return queuePoller.newJob(relId, jobId, jobData);
    }

    /**
     * When logging is on, prints the job id left-aligned in 30 characters, followed by the current
     * time in ISO 8601.
     */
    @Override
    protected Task createTask(final Job job) throws TVCException {
      if (logTo != null) {
        logTo.println(String.format(" Starting new job %-30s [%s]", job.getId(), DateUtils.formatISO8601DateTime(System.currentTimeMillis())));
      }
      return queuePoller.createTask(job);
    }

    /**
     * Delegates to isStopped and prints a notice the first time that returns true, if logging is
     * on.
     */
    protected boolean isStopRequested() throws TVCException {
      if (queuePoller.isStopped()) {
        if (logTo != null) {
          logTo.println("Got stop signal, will terminate the polling...");
        }
        return true;
      }
      return false;
    }
  }
}
