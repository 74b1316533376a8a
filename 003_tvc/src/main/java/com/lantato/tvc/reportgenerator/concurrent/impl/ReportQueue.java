/*
 * Wraps one queue business object, addressed by its object id, and reads its keep-jobs flag and
 * keep time once at construction. Enqueueing creates a job object and returns a handle that polls
 * that job. The queue-level operations expand the queue's Job relationships one level and work on
 * the connected jobs: handing old done jobs to a processor, counting jobs by state, and deleting
 * waiting jobs. Each of these runs as a SynchronizedObjectAction keyed on the queue id, through
 * TxManager. The nested handle caches a status bit mask, refreshing it from the job object at most
 * once per threshold period. It also lazily checks out the job's file into a temporary file for
 * reading.
 */
package com.lantato.tvc.reportgenerator.concurrent.impl;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.BusinessObjectUtils;
import com.lantato.tvc.core.db.DateUtils;
import com.lantato.tvc.core.db.Expander;
import com.lantato.tvc.core.db.MQLUtils;
import com.lantato.tvc.core.db.SelectUtils;
import com.lantato.tvc.core.db.aef.naming.SymbolicName;
import com.lantato.tvc.core.db.select.Statement;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.db.transaction.TxSavepoint;
import com.lantato.tvc.core.db.transaction.TxType;
import com.lantato.tvc.core.db.util.SynchronizedObjectAction;
import com.lantato.tvc.core.util.IteratorUtils2;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.concurrent.TaskFailure;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.reportgenerator.ObjectRef;
import com.lantato.tvc.reportgenerator.Report;
import com.lantato.tvc.reportgenerator.concurrent.Handle;
import com.lantato.tvc.reportgenerator.concurrent.Queue;
import com.lantato.tvc.reportgenerator.concurrent.QueueStats;
import com.lantato.tvc.reportgenerator.concurrent.Result;
import com.lantato.tvc.reportgenerator.producer.TempDataFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/** Queue implementation */
public class ReportQueue implements Queue
{
    private static final Logger logger = Logger.getLogger(ReportQueue.class);
    
    /** The name of this queue */
    private final String name;
    
    /** The id of this queue */
    private final String objectId;

    /** Set if we should keep the reports in MX */
    private final boolean keepJobs;
    
    /** Time to keep old jobs in queue */
    private final long keepTime;
    
    /**
     * Reads both attributes in a single select, so values[0] is the keep-jobs flag and values[1]
     * is the keep time, in the order of the array.
     */
    ReportQueue(String objectId, String name) throws TVCException
    {
        this.name = name;
        this.objectId = objectId;
        
        final String[] values = BusinessObjectUtils.select
        (
            objectId,
            new String[]
                 {
                     SelectUtils.toAttributeSelect(SchemaConstants.attribute_KeepJobs.get()),
                     SelectUtils.toAttributeSelect(SchemaConstants.attribute_KeepTime.get())
                 }
        );
        // When keepJobs is false, enqueue gives each handle deleteOnRelease = true, so release
        // removes the job object. For keepTime, the max below raises short values: a configured 30
        // seconds becomes 60000 ms, while 5 minutes stays 300000 ms.
        keepJobs = StringUtils.isTrue(values[0], false);
        
        // keep jobs at least one minute
        keepTime = Math.max
        (
            DateUtils.toMilliSeconds(values[1]), 
            60000L
        );
    }

    public String getObjectId()
    {
        return objectId;
    }
    
    public boolean getKeepJobs()
    {
        return keepJobs;
    }
    
    public long getKeepTime()
    {
        return keepTime;
    }
    
    /**
     * Uses the queue's own keep time, which the constructor has already raised to at least one
     * minute.
     */
    public void processOldJobs(final JobProcessor processor) throws TVCException
    {
        processOldJobs(processor, keepTime);
    }
    
    /**
     * Does nothing when the processor is null. Otherwise it finds, under the queue-id lock, every
     * connected job in the done state that reached that state at or before now minus keepTime. For
     * each one it calls processor.process(id, values). This overload takes keepTime as given, so
     * the one-minute floor does not apply to it.
     */
    public void processOldJobs
    (
        final JobProcessor processor, 
        final long keepTime        
    ) throws TVCException
    {
        if (processor == null)
        {
            return;
        }
        
        final SynchronizedObjectAction<Void> action = 
            new SynchronizedObjectAction<Void>(getObjectId())
            {
                @Override
                protected Void perform(String objectId) throws TVCException
                {
                    // The cutoff is an absolute time. With keepTime = 60000, any job whose
                    // done-state actual date is one minute old or older matches the where clause
                    // below.
                    final String time = DateUtils.format
                    (
                        new Date(System.currentTimeMillis() - keepTime)
                    );
                    
                    if (logger.isDebugEnabled())
                    {
                        logger.debug("About to find completed jobs, which were completed before " + time);
                    }
                    
                    // Null selects are treated as no extra selects, so each row then yields only
                    // the id, and values has length zero.
                    String[] selects = processor.getSelects();
                    if (selects == null)
                    {
                        selects = StringUtils.EMPTY_STRING_ARRAY;
                    }
                    
                    final String state = 
                        ReportJobStates.getInstance().getDoneState();
                    
                    // ID is added before the processor's selects. Row select 0 is therefore the
                    // job id, and processor select i sits at row select i + 1. Results are paged
                    // 30 rows at a time.
                    final Expander.Result result = Expander
                        .create(objectId)
                        .rel(new SymbolicName[] {SchemaConstants.relationship_Job})
                        .type(new SymbolicName[] {SchemaConstants.type_Job})
                        .setUseExpansionIterator(true)
                        .setPageSize(30)
                        .objectSelects()
                            .add(new Statement[] {Statement.ID})
                            .add(selects)
                            .done()
                        .expandOneLevel()
                        .expandInFromDirection()
                        .objectWhere()
                            .add(String.format("current == '%s'", state))
                            .and()
                            .add(String.format("state[%s].actual <= \"%s\"", state, time))
                            .done()
                        .perform();
                    
                    // One values array is reused for every row and overwritten each time. A
                    // processor that keeps the values beyond one process call must copy them.
                    String[] values = new String[selects.length];
                    for (Expander.Row row : result)
                    {
                        String id = row.objectSelect(0);
                        for (int i = 0; i < selects.length; i++)
                        {
                            values[i] = row.objectSelect(1 + i);
                        }

                        // with a savepoint a failing job is rolled back and skipped
                        final TxSavepoint sp = processor.useSavePoints() ?
                             TxManager.getLocalTxContext().savepoint() : null;
                             
                        // With a savepoint, a TVCException rolls back only this job's work and the
                        // loop moves on to the next row. Without one, the exception is rethrown
                        // and ends the whole action. Exceptions other than TVCException are not
                        // caught here.
                        try
                        {
                            processor.process(id, values);
                        }
                        catch (TVCException t)
                        {
                            if (sp != null)
                            {
                                sp.abort();
                            }
                            else
                            {
                                throw t;
                            }
                        }
                    }
                    // Void action, so there is nothing to return.
                    return null;
                }
            };
        TxManager.doPrivileged(action);
    }
    
    /**
     * Enqueue a new job to this queue. 
     * 
     * @param object
     *            The data/object
     * @param description
     *            The description that could be stored on the report
     * @return The handle for the enqueued job, never <code>null</code>
     * @throws TVCException
     *             If some error occurred in the MX system
     */
    @Override
    public Handle enqueue(final Serializable object, final String description)
        throws TVCException
    {
        if (logger.isInfoEnabled())
        {
            logger.info(String.format("Enqueueing job [queue=%s]", name));
        }
        final String queueId = getObjectId();
        // Creates the job object for this queue and returns its id, which the handle polls from
        // then on.
        final String jobId = ReportJob.create(object, queueId, description);
        
        List<ObjectRef> sources = null;
        
        // Only a Report carries source objects. They are copied into a list now so the handle can
        // iterate them any number of times. For any other object, sources stays null and the
        // handle returns an empty iterator.
        if (object instanceof Report)
        {
            final Iterator<ObjectRef> itr = ((Report)object).getSourceObjects();
            sources = new LinkedList<ObjectRef>();
            while (itr.hasNext())
            {
                sources.add(itr.next());
            }
        }
        // The handle deletes the job object on release only when the queue does not keep jobs.
        return new ReportJobHandle(queueId, jobId, !getKeepJobs(), sources);
    }
    
    public String getName()
    {
        return name;
    }

    /**
     * Counts every job connected to the queue, using its current state and JobStatus attribute.
     * Done jobs are split into completed, failed and cancelled by the start of their status text.
     */
    public QueueStats getQueueStats() throws TVCException
    {
        final SynchronizedObjectAction<QueueStats> action = 
            new SynchronizedObjectAction<QueueStats>(getObjectId())
            {
                @Override
                protected QueueStats perform(String objectId) throws TVCException
                {
                    final Expander.Result result = Expander
                        .create(objectId)
                        .rel(new SymbolicName[] {SchemaConstants.relationship_Job})
                        .type(new SymbolicName[] {SchemaConstants.type_Job})
                        .setUseExpansionIterator(true)
                        .objectSelects()
                            .add(new Statement[] {Statement.CURRENT})
                            .addAttribute(new SymbolicName[] {SchemaConstants.attribute_JobStatus})
                            .done()
                        .expandOneLevel()
                        .expandInFromDirection()
                        .perform();
                    
                    int waiting   = 0;
                    int active    = 0; 
                    int completed = 0; 
                    int failed    = 0; 
                    int cancelled = 0;
                    
                    for (final Expander.Row row : result)
                    {
                        final String currentState = row.objectSelect(0);
                        final String status       = row.objectSelect(1);
                        
                        final int stateIndex = ReportJobStates
                            .getInstance()
                            .getStateIndex(currentState);
                        
                        // The state index follows the order used by ReportJobStates: 0 is no state
                        // and is not counted, 1 is waiting, 2 is active, 3 is done. Any other
                        // index is logged and skipped.
                        switch(stateIndex)
                        {
                            case 0: // no state
                                break;
                            case 1: // waiting
                                waiting++;
                                break;
                            case 2: // active
                                active++;
                                break;
                            case 3: // done
                                // The match is on the lowercased prefix. For example, "Failed:
                                // timeout" counts as failed, and "Complete" counts as completed.
                                final String check = status.toLowerCase();
                                if (check.indexOf("complete") == 0)
                                {
                                    completed++;
                                }
                                else if (check.indexOf("failed") == 0)
                                {
                                    failed++;
                                }
                                else if (check.indexOf("cancelled") == 0)
                                {
                                    cancelled++;
                                }
                                else
                                {
                                    logger.warn("Unknown status: " + status);
                                }
                                break;
                            default:
                                logger.warn("Unknown state: " + currentState);
                        }
                    }
                    
                    return new QueueStats
                    (
                         waiting,   
                         active,
                         completed,
                         failed,
                         cancelled
                    );
                }
            };
            return (QueueStats) TxManager.doPrivilegedNoThrow(action);
    }
    
    /**
     * Returns how many jobs were deleted. A return of 0 means no job was in the waiting state.
     */
    public int deleteWaitingJobs() throws TVCException
    {
        return deleteJobs(ReportJobStates.getInstance().getWaitingState());
    }

    /** Delete job in specific state for the given queue */
    private int deleteJobs(final String inState) throws TVCException
    {
        // Each matched job is deleted while the result is being iterated and is counted once. The
        // count returned is the number of delete calls that did not throw.
        final SynchronizedObjectAction<Integer> action = 
            new SynchronizedObjectAction<Integer>(getObjectId())
            {
                @Override
                protected Integer perform(String objectId) throws TVCException
                {
                    final Expander.Result result = Expander
                        .create(objectId)
                        .rel(new SymbolicName[] {SchemaConstants.relationship_Job})
                        .type(new SymbolicName[] {SchemaConstants.type_Job})
                        .setUseExpansionIterator(true)
                        .objectSelects()
                            .add(new Statement[] {Statement.ID})
                            .done()
                        .expandOneLevel()
                        .expandInFromDirection()
                        .objectWhere()
                            .add(inState != null ? "current == '" + inState + "'" : null)
                            .done()
                        .perform();
                    
                    int ret = 0;
                    for (final Expander.Row row : result)
                    {
                        String id = row.objectSelect(0);
                        BusinessObjectUtils.delete(id);
                        ret++;
                    }
                    
                    return ret;
                }
        };
        
        return (Integer) TxManager.doPrivileged(action);
    }
    
    /**
     * Uses only objectId, matching equals, so two queue instances for the same object hash alike.
     */
    @Override
    public int hashCode()
    {
        return objectId.hashCode();
    }
    
    @Override
    public boolean equals(Object o)
    {
        if (o == null)
        {
            return false;
        }
        if (this == o)
        {
            return true;
        }
        // Requires the exact same class, so a subclass instance never equals a ReportQueue even
        // with the same id.
        if (o.getClass() != this.getClass())
        {
            return false;
        }
        return (this.objectId.equals(((ReportQueue)o).objectId));
        
    }
    
    
    /**
     * Implementation used by {@link ReportQueue} as handles. 
     */
    private static class ReportJobHandle implements Handle, Result
    {
        /** Time before considering checking if the status for a job has changed */
        private static final int TRESHOLD =  5000;
        
        /** Mask constant used for inactive state */
        private static final int INACTIVE  =  1;
        
        /** Mask constant used for pending state */
        private static final int PENDING   =  2;
        
        /** Mask constant used for running state */
        private static final int RUNNING   =  4;
        
        /** Mask constant used for canceled state */
        private static final int CANCELLED =  8;
        
        /** Mask constant used for failed state */
        private static final int FAILED    = 16;
        
        /** Mask constant used for completed state */
        private static final int COMPLETED = 32;
        
        /** Mask constant used when this handle has been deleted */
        private static final int DELETED   = 64;

        /** Id of the parent queue */
        private final String queueId;
        
        /** The object we going to evaluate */
        private final String objectId;

        /** The time when this job was created in system */
        private final long start;
        
        /** The time when this job completed in system, or could possibly be 0*/
        private long end = 0;
        
        /** Set to true if we should remove this instance from the repository */
        private final boolean deleteOnRelease;
        
        /** 
         * The time when the object was verified for the last time, regard 
         * of the returned status
         */
        private long lastUpdatedTime = 0;
        
        /** The latest status */
        private int statusCode = INACTIVE;
        
        /** The latest message, only set if FAILED state */
        private String message;

        /** Cached version of the file, <code>null</code> until it has been created */
        private TempDataFile tempFile;

        /** 
         * Objects which this job was executed on, <code>null</code> if the
         * enqueued object was not a report
         */
        private final List<ObjectRef> sourceObjects;
        
        /** Construct new instance */
        private ReportJobHandle
        (
            final String queueId,
            final String objectId,
            final boolean deleteOnRelease,
            final List<ObjectRef> sourceObjects
        )
        {
            // start is the time this handle was built, not the time the job object was created.
            // getTime therefore measures from enqueue on this side.
            this.queueId       = queueId;
            this.objectId      = objectId;
            this.sourceObjects = sourceObjects;
            this.start         = System.currentTimeMillis();
            this.deleteOnRelease = deleteOnRelease;
        }
        
        /**
         * A handle for a non-Report object yields an empty iterator rather than null.
         */
        @Override
        public Iterator<ObjectRef> getSourceObjects()
        {
            if (sourceObjects != null)
                return sourceObjects.iterator();
            return IteratorUtils2.emptyIterator();
        }
        
        @Override
        public String getHandleId()
        {
            // For example, queue id "1.2.3" and job id "4.5.6" give "mx:1.2.3:4.5.6".
            return String.format("mx:%s:%s", queueId, objectId);
        }
        
        @Override
        public long getTime()
        {
            // The constructor always sets start, so the elapsed time runs live until end is
            // recorded and is frozen from then on.
            if (start == 0)
            {
                return 0;
            }
            if (end == 0)
            {
                return System.currentTimeMillis() - start;
            }
            return end - start;
        }
        
        /**
         * Only the first call records end, so a later completion check cannot move the recorded
         * finish time.
         */
        private void stopTimer()
        {
            if (end == 0)
            {
                end = System.currentTimeMillis();
            }
        }
        
        /**
         * If the job is not yet complete, this sets CancelRequested on the job object and marks
         * the handle COMPLETED | CANCELLED at once, without waiting for the job to stop. Because
         * COMPLETED is set, updateStatus stops polling: isComplete becomes true and isSuccess
         * false. On an already complete job, cancel releases the handle instead. TVCExceptions are
         * only logged.
         */
        @Override
        public void cancel()
        {
            try
            {
                if (! isComplete())
                {
                    BusinessObjectUtils.setAttribute
                    (
                        objectId, 
                        SchemaConstants.attribute_CancelRequested.get(), 
                        "TRUE"
                    );
                    statusCode = COMPLETED | CANCELLED;
                    stopTimer();
                }
                else
                {
                    release();
                }
            }
            catch (TVCException e)
            {
                logger.error(e, e);
            }
        }
        
        /**
         * Returns the zero-based position of this job among the queue's waiting jobs, in expansion
         * order. It returns -1 when the job is not waiting, and 0 when the lookup throws.
         */
        @Override
        public int getQueuePosition()
        {
            // we will need to perform a check against the system.
            try 
            {
                // we will only go 1 level in the tree to catch all the relevant
                // nodes. The expansion is made from the queue so we get all that
                // are in waiting state. the position of our object is found by 
                // counting. 
                final Expander.Result result = Expander
                    .create(queueId)
                    .setUseExpansionIterator(true)
                    .setExpandDirection(true, false)
                    .expandTo(1)
                    .rel(new SymbolicName[] {SchemaConstants.relationship_Job})
                    .type(new SymbolicName[] {SchemaConstants.type_Job})
                    .objectWhere(String.format("current == \"%s\"", 
                         ReportJobStates.getInstance().getWaitingState()))
                    .objectSelects()
                        .id()
                        .done()
                    .perform();
                try
                {
                    // Starting at -1 makes the first row yield position 0.
                    int index = -1;
                    for (Expander.Row row : result)
                    {
                        index++;
                        if (objectId.equals(row.objectSelect(0)))
                        {
                            return index;
                        }
                    }
                    return -1;
                }
                finally
                {
                    // Closes the expansion even when the loop returns early on a match.
                    result.close();
                }
            }
            catch (TVCException t) 
            {
                logger.error(t, t);
                return 0;
            }
        }
        
        /**
         * message is set only for a failed status longer than seven characters. Otherwise
         * createTaskFailure gets null and reports "Unknown reason".
         */
        @Override
        public TaskFailure getTaskFailure()
        {
            updateStatus();
            return createTaskFailure(message);
        }
        
        @Override
        public boolean isCanceled()
        {
            // Each of these checks calls updateStatus and tests one bit of the mask. Any of them
            // may therefore read the job object when the cached status is stale.
            return (updateStatus() & CANCELLED) == CANCELLED;
        }
        
        @Override
        public boolean isComplete()
        {
            return (updateStatus() & COMPLETED) == COMPLETED;
        }

        @Override
        public boolean isFailure()
        {
            return (updateStatus() & FAILED) == FAILED;
        }
        
        @Override
        public boolean isInactive()
        {
            return (updateStatus() & INACTIVE) == INACTIVE;
        }
        
        @Override
        public boolean isPending()
        {
            return (updateStatus() & PENDING) == PENDING;
        }
        
        @Override
        public boolean isRunning()
        {
            return (updateStatus() & RUNNING) == RUNNING;
        }
        
        @Override
        public boolean isSuccess() 
        {
            // This needs exactly COMPLETED. COMPLETED combined with CANCELLED, FAILED or DELETED
            // is a finished job but not a success.
            return updateStatus() == COMPLETED;
        }
        
        /**
         * The mask holds one of INACTIVE, PENDING or RUNNING, or COMPLETED alone or combined with
         * CANCELLED, FAILED or DELETED. Once DELETED or COMPLETED is set, the cached value is
         * returned without polling. Otherwise it polls only when more than TRESHOLD ms have passed
         * since the last check. The very first call always polls, because lastUpdatedTime starts
         * at 0.
         */
        private synchronized int updateStatus()
        {
            if ((statusCode & DELETED) == DELETED)
            {
                // this one has been deleted, no point in checking for changes
                return statusCode;
            }
            else if
            (
                (statusCode & COMPLETED) != COMPLETED && 
                System.currentTimeMillis() - lastUpdatedTime > TRESHOLD
            )
            {
                // we only check for changes in the state if the object isn't
                // completed
                String[] data = null;
                try 
                {
                    // Selecting id as well lets the check below detect a job object that no longer
                    // exists.
                    data = BusinessObjectUtils.select
                    (
                        objectId, 
                        new String[] 
                       { 
                            "current", 
                            "attribute[" + SchemaConstants.attribute_JobStatus.get() + "]",
                            "id"
                       }
                    );
                }
                catch (Exception e)
                {
                    // On an exception, data stays null, so the job is then treated as deleted.
                    logger.warn(String.format("Unable to update status (oid=%s)", objectId), e);
                }
                
                // A missing or different id makes the handle COMPLETED | DELETED. From then on,
                // waits end, isSuccess is false and no more reads happen.
                if (data == null || data[2] == null || !data[2].equals(objectId))
                {
                    // It seems that the task have been deleted outside the 
                    // system
                    statusCode = COMPLETED | DELETED;
                    stopTimer();
                }
                else
                {
                    // Seems to be a valid response from the server, lets check
                    // which state it has.
                    final int stateIndex =
                        ReportJobStates.getInstance().getStateIndex(data[0]);
                    
                    // Each non-final state replaces the whole mask with a single bit.
                    if (stateIndex == 0)
                    {
                        statusCode = INACTIVE;
                    }
                    else if (stateIndex == 1)
                    {
                        statusCode = PENDING;
                    }
                    else if (stateIndex == 2)
                    {
                        statusCode = RUNNING;
                    }
                    else if (stateIndex == 3)
                    {
                        stopTimer();
                        statusCode = COMPLETED;
                        if (data[1] != null)
                        {
                            // Only a status starting with "cancelled" or "failed" adds a bit. For
                            // example, "Failed: disk full" becomes COMPLETED | FAILED, with
                            // message " disk full", since substring(7) drops the first seven
                            // characters "Failed:".
                            final String status = data[1].toLowerCase();
                            if (status.indexOf("cancelled") == 0)
                            {
                                statusCode |= CANCELLED;
                            }
                            else if (status.indexOf("failed") == 0)
                            {
                                statusCode |= FAILED;
                                if (data[1].length() > 7)
                                {
                                    message = data[1].substring(7);
                                }
                            }
                        }
                    }
                }
                
                // The time is updated even when the read failed, so the next poll still waits out
                // the threshold.
                lastUpdatedTime = System.currentTimeMillis();
            }
            return statusCode;
        }
        
        @Override
        public Result waitForCompletion()
        {
            // At 5100 ms, the wait is slightly longer than the threshold. Each wake-up therefore
            // finds the cached status stale and reads the job object again.
            final int time = TRESHOLD + 100;
            if (logger.isDebugEnabled())
            {
                logger.debug
                (
                    String.format
                    (
                        "Entering sleep state for %d  ms, and waiting for signal", 
                        time
                    )
                );
            }
            // The loop has no limit. It ends when the job completes, is cancelled or is deleted,
            // or when the waiting thread is interrupted.
            while (! isComplete())
            {
                // wait releases this handle's monitor, so the other synchronized methods can run
                // while this thread sleeps.
                synchronized (this)
                {
                    try
                    {
                        // we can't be sure that a signal will be sent, so we
                        // wait until a change has been detected!
                        this.wait(time);
                    }
                    catch (InterruptedException e)
                    {
                        // Stangely enough we got interrupted
                        Thread.currentThread().interrupt();
                        // The interrupt flag is restored before leaving the loop. A job that has
                        // not finished then yields null below.
                        break;
                    }
                }
            }
            
            // The caller gets this handle as the Result only for a plain success. Failure,
            // cancellation, deletion or an interrupted wait gives null.
            if (logger.isDebugEnabled())
            {
                logger.debug("Completed");
            }
            
            // We request the status again, this would return true, if it 
            // actually completed successfully
            return isSuccess() ? this : null;
        }

        /**
         * The check for DELETED uses the cached mask without refreshing it. The checked-out file
         * is cached in tempFile, so the job object is read only once per handle.
         */
        private synchronized TempDataFile ensureTempFileCreated()
            throws TVCException, IOException
        {
            if ((statusCode & DELETED) == DELETED)
            {
                // this one has been deleted, there is no file to fetch
                return null;
            }
            if (tempFile == null)
            {
                final String[] data = BusinessObjectUtils.select(
                    objectId,
                    new Statement[]
                    {
                        Statement.FORMAT_FILE_FORMAT,
                        Statement.FORMAT_FILE_NAME
                    }
                );
                // A job with no file format or no file name has nothing to check out, so null is
                // returned and nothing is cached.
                if (data == null || data.length < 1 || 
                    StringUtils.isOnlyWhitespaceOrEmpty(data[0]) ||
                    StringUtils.isOnlyWhitespaceOrEmpty(data[1]))
                {
                    return null;
                }
                
                tempFile = new TempDataFile(data[1]);
                // done is set only after the stream is closed. Any exception during checkout
                // therefore releases the partial temp file and clears tempFile, so a later call
                // tries again.
                boolean done = false;
                try
                {
                    final OutputStream out = tempFile.getOutputStream();
                    
                    BusinessObjectUtils.checkoutFile
                    (
                        objectId,
                        data[0],
                        data[1],
                        false,
                        out
                    );
                    // Flushing and closing before marking done ensures readers see the complete
                    // file.
                    out.flush();
                    out.close();
                    done = true;
                }
                finally
                {
                    if (!done)
                    {
                        tempFile.release();
                        tempFile = null;
                    }
                }
            }
            return tempFile;
        }
        
        /**
         * Returns null when the job is known to be deleted or has no file. Otherwise it reads from
         * the cached temp file.
         */
        @Override
        public synchronized InputStream getReportData() throws IOException, TVCException
        {
            final TempDataFile t = ensureTempFileCreated();
            if (t == null)
            {
                return null;
            }
            return t.getInputStream();
        }
        
        /**
         * Returns -1 in the same cases where getReportData returns null. Otherwise it returns the
         * size reported by the temp file.
         */
        @Override
        public synchronized long getContentLength() throws TVCException, IOException 
        {
            final TempDataFile t = ensureTempFileCreated();
            if (t == null)
            {
                return -1;
            }
            return t.size();
        }
        
        /**
         * The job object is deleted only for queues that do not keep jobs, and only if it still
         * exists. Any Throwable from that step is logged, so the temp file is still released
         * afterwards.
         */
        @Override
        public synchronized void release()
        {
            try
            {
                if (deleteOnRelease && exists(objectId))
                {
                    BusinessObjectUtils.delete(objectId);
                }
            }
            catch (Throwable t)
            {
                logger.error(t, t);
            }
            if (tempFile != null)
            {
                tempFile.release();
            }
        }
        
        /** Check whether the business object with the given id exists */
        public static boolean exists(final String objectId) throws TVCException
        {
            // A savepoint is taken only inside an active transaction, so a failing query can be
            // rolled back there.
            TxSavepoint sp = null;
            if (TxManager.getLocalTxContext().getTransactionType() != TxType.INACTIVE)
            {
                sp = TxManager.getLocalTxContext().savepoint();
            }
            try
            {
                // The MQL dump prints the object's exists flag, which isTrue turns into the
                // boolean result.
                return StringUtils.isTrue(MQLUtils.mql
                (
                    String.format("pri bus %s select exists dump", objectId)
                ));
            }
            catch (TVCException t)
            {
                // roll back to the savepoint so the transaction stays usable
                if (sp != null) 
                {
                    sp.abort();
                }
                // Any TVCException, such as one for an unknown id, is reported as not existing.
                return false;
            }
        }
        
        
        /** Create {@link TaskFailure} from the value retrieved from MX */
        private static TaskFailure createTaskFailure(final String s)
        {
            // Splits the stored text at the first blank line, made of two CR LF pairs, into a
            // message and a trace. For example, "Boom\r\n\r\nat x" gives message "Boom" and trace
            // "at x". Text with no such marker becomes the message alone.
            if (s == null)
            {
                return new TaskFailure("Unknown reason");
            }
            final char[] chars = s.toCharArray();
            for (int i = 4; i < chars.length; i++)
            {
                // look for two sets of carrige return & new line as a marker
                // of where to split the string
                if (chars[i - 4] == '\r' && chars[i - 3] == '\n' && 
                    chars[i - 2] == '\r' && chars[i - 1] == '\n')
                {
                    final String msg = s.substring(0, i - 4);
                    return new TaskFailure
                    (
                       msg,
                       new FakeThrowable(msg, s.substring(i))
                    );
                }
            }
            return new TaskFailure(s);
        }
        
        /** Fake implementation of {@link Throwable} that is used for error messages */
        private static class FakeThrowable extends Throwable
        {
            private static final long serialVersionUID = 1L;

            private final String stackTrace;
            
            /**
             * Keeps the trace text so that printing shows it instead of this object's own stack
             * frames.
             */
            public FakeThrowable(String message, String stackTrace)
            {
                super(message);
                this.stackTrace = stackTrace;
            }
            
            @Override
            public void printStackTrace(PrintStream s)
            {
                // Prints the stored text exactly as received. The same is done for writers below.
                s.println(stackTrace);
            }
            @Override
            public void printStackTrace(PrintWriter s)
            {
                s.println(stackTrace);
            }
            
        }
    }
}
