/*
 * Polls a report queue for new jobs and turns each one into a ReportJob and its task. It passes
 * stop checks and poll and new-job events to an optional Agent. When a job is taken, newJob
 * promotes the job object and notifies the agent. It also drops the link to the queue when the
 * queue does not keep jobs.
 */
package com.lantato.tvc.reportgenerator.concurrent.impl;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.BusinessObjectUtils;
import com.lantato.tvc.core.db.RelationshipUtils;
import com.lantato.tvc.core.util.concurrent.Task;
import com.lantato.tvc.reportgenerator.concurrent.Job;

/** Queue poller for report generation. */
public class ReportQueuePoller extends QueuePoller
{
    private final Agent agent;
    
    public ReportQueuePoller(Agent agent, ReportQueue queue, int threadCount,
                           boolean exclusive, int sleepInterval, boolean log)
    {
        super(queue, threadCount, exclusive, sleepInterval, log);
        this.agent = agent;
    }

    protected Agent getAgent()
    {
        return agent;
    }

    @Override
    protected Task createTask(final Job job) throws TVCException
    {
        // The cast relies on jobs coming from newJob, which always builds a ReportJob.
        return ((ReportJob)job).createTask();
    }

    @Override
    protected boolean isStopped() throws TVCException
    {
        // Only an agent can stop the poller. onStopped is called on every check that sees the stop
        // request.
        if (agent != null && agent.isStopRequested())
        {
            agent.onStopped();
            return true;
        }
        return false;
    }
    
    @Override
    protected void wasPolled(final Job job)
    {
        if (agent != null) agent.onQueuePolled(getQueue(), job);
    }
    
    @Override
    protected String getAgentId()
    {
        return agent != null ? agent.getAgentId() : null;
    }
    
    @Override
    protected Job newJob
    (
        final String relId, 
        final String jobId, 
        final String data
    ) throws TVCException
    {
        // Promoting first moves the job out of its current state before it is handed on.
        BusinessObjectUtils.promote(jobId);
        if (! getQueue().getKeepJobs()) 
        {
            // Removing the relationship detaches the job from the queue. Expansions from the
            // queue, such as stats, old-job processing and waiting-job deletes, no longer see it.
            RelationshipUtils.delete(relId);
        }
        if (agent != null) agent.onNewJob(jobId);
        return new ReportJob(jobId, data, getQueue());
    }
}
