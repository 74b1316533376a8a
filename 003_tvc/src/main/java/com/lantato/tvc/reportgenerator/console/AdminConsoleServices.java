/*
 * Exposes admin-console Ajax operations that act on report-generator jobs, queues and agents by
 * object id. Cancelling a job only sets its cancel-requested attribute, while deleting removes the
 * job object. Clean-up deletes whatever jobs the queue hands to the job processor. Stopping sets a
 * stop request on one agent, or on every agent found for a queue. Each operation except clean-up
 * runs its database work inside TxManager.doPrivilegedNoThrow.
 */
package com.lantato.tvc.reportgenerator.console;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.BusinessObjectUtils;
import com.lantato.tvc.core.db.transaction.TxAction;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.db.transaction.TxType;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.xml.ajax.annotation.AjaxMethod;
import com.lantato.tvc.core.xml.ajax.annotation.AjaxService;
import com.lantato.tvc.reportgenerator.concurrent.impl.DefaultAgent;
import com.lantato.tvc.reportgenerator.concurrent.impl.JobProcessorAdapter;
import com.lantato.tvc.reportgenerator.concurrent.impl.ReportQueue;
import com.lantato.tvc.reportgenerator.concurrent.impl.ReportQueueManager;
import com.lantato.tvc.reportgenerator.concurrent.impl.SchemaConstants;

@AjaxService("rgAdminConsole")
public class AdminConsoleServices {

	/**
	 * Returns false when the id does not exist or is not a job. QueueInfo.getJobs reads this
	 * attribute and shows a waiting job as CANCEL_REQUESTED.
	 */
	@AjaxMethod(useContext=true, txType=TxType.UPDATE, async=true)
	public boolean cancelJob(final String jobId) {
		return TxManager.doPrivilegedNoThrow(new TxAction<Boolean>(){
			public Boolean run() throws Exception {
				if (BusinessObjectUtils.exists(jobId) && isJob(jobId)){
					BusinessObjectUtils.setAttribute(jobId, SchemaConstants.attribute_CancelRequested.get(), "TRUE");
					return true;
				}
				return false;
			}}, false);
	}
	
	@AjaxMethod(useContext=true, txType=TxType.UPDATE, async=true)
	public boolean deleteJob(final String jobId) {
		return TxManager.doPrivilegedNoThrow(new TxAction<Boolean>(){
			public Boolean run() throws Exception {
				if (BusinessObjectUtils.exists(jobId) && isJob(jobId)){
					BusinessObjectUtils.delete(jobId);
					return true;
				}
				return false;
			}}, false);
	}
	
	/**
	 * Selects type.kindof for the job type, so objects of a subtype of the job type also count. A
	 * null or empty result gives false.
	 */
	private static boolean isJob(String objectId) throws TVCException {
		String[] values = BusinessObjectUtils.select(objectId,
				new String[]{"type.kindof[" + SchemaConstants.type_Job.get() + "]"});
		return values != null && values.length > 0 && StringUtils.isTrue(values[0], false);
	}
	
	/**
	 * Runs outside a privileged TxManager action, unlike the other operations. Returns -1 when no
	 * queue is found for the id, so callers can tell that apart from a queue with 0 deletable
	 * jobs.
	 */
	@AjaxMethod(useContext=true, txType=TxType.UPDATE, async=true)
	public int runCleanUp(String queueObjectId) throws TVCException {
		ReportQueue queue = ReportQueueManager.getQueueById(queueObjectId);
		if (queue != null){
			// The anonymous processor can only capture final locals, so the count lives in a
			// one-element array that it can increment.
			final int[] count = new int[]{0};
			queue.processOldJobs(new JobProcessorAdapter(){
				public void process(String jobId, String[] selects) throws TVCException {
					BusinessObjectUtils.delete(jobId);
					count[0]++;
				}});
			return count[0];
		}
		return -1;
	}
	
	@AjaxMethod(useContext=true, txType=TxType.UPDATE, async=true)
	public boolean stopAgent(final String agentObjectId){
		return TxManager.doPrivilegedNoThrow(new TxAction<Boolean>(){
			public Boolean run() throws Exception {
				DefaultAgent agent = DefaultAgent.getAgentById(agentObjectId);
				if (agent != null){
					agent.requestStop();
					return true;
				}
				return false;
			}});
	}
	
	/**
	 * Returns the number of agents asked to stop, and 0 when the queue id is unknown.
	 */
	@AjaxMethod(useContext=true, txType=TxType.UPDATE, async=true)
	public int stopAgents(final String queueObjectId){
		return TxManager.doPrivilegedNoThrow(new TxAction<Integer>(){
			public Integer run() throws Exception {
				int ret= 0;
				ReportQueue queue = ReportQueueManager.getQueueById(queueObjectId);
				if (queue != null){
					DefaultAgent[] agents = DefaultAgent.findAgentsForQueue(queue);
					for (DefaultAgent agent : agents) {
						agent.requestStop();
						ret++;
					}
				}
				return ret;
			}}, -1);
	}
}
