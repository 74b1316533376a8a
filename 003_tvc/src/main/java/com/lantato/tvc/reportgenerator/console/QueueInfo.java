/*
 * Builds read-only views of report queues, their agents and their jobs for the admin console.
 * getQueueInfos finds every queue object of the exact queue type in the admin vault and calls
 * getQueueInfo for each. getQueueInfo reads the queue's name and keep settings, takes statistics
 * from the live queue registered under that name, and adds one AgentInfo per connected agent.
 * getJobs expands a queue's jobs into a lazily paged iterator of JobInfo. getQueueIdAndNames gives
 * id and name pairs for selection lists.
 */
package com.lantato.tvc.reportgenerator.console;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.BusinessObjectUtils;
import com.lantato.tvc.core.db.DateUtils;
import com.lantato.tvc.core.db.Expander;
import com.lantato.tvc.core.db.MQLUtils;
import com.lantato.tvc.core.db.Query;
import com.lantato.tvc.core.db.SelectUtils;
import com.lantato.tvc.core.db.aef.naming.SymbolicName;
import com.lantato.tvc.core.db.model.PersonInfo;
import com.lantato.tvc.core.db.select.Statement;
import com.lantato.tvc.core.db.transaction.TxAction;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.reportgenerator.concurrent.QueueStats;
import com.lantato.tvc.reportgenerator.concurrent.impl.ReportJobStates;
import com.lantato.tvc.reportgenerator.concurrent.impl.ReportQueue;
import com.lantato.tvc.reportgenerator.concurrent.impl.ReportQueueManager;
import com.lantato.tvc.reportgenerator.concurrent.impl.SchemaConstants;
import com.lantato.tvc.struts.util.LabelValueBean;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.BusinessObjectWithSelectList;

public class QueueInfo {

	private String objectId;
	private String name;
	private String keepTime;
	private boolean keepJobs;
	
	private QueueStats queueStats;
	
	private final List<AgentInfo> agents = new LinkedList<AgentInfo>();

	/**
	 * @return the objectId
	 */
	public String getObjectId() {
		return objectId;
	}

	/**
	 * @param objectId the objectId to set
	 */
	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the keepTime
	 */
	public String getKeepTime() {
		return keepTime;
	}

	/**
	 * @param keepTime the keepTime to set
	 */
	public void setKeepTime(String keepTime) {
		this.keepTime = keepTime;
	}
	
	/**
	 * For example, a keep time that converts to 30000 ms is returned as 60000.
	 */
	public long getKeepTimeInMilliSeconds() {
		// Ensure that at least 1 minute is allowed as keepTime.
		return Math.max(DateUtils.toMilliSeconds(getKeepTime()), 60000);
	}

	/**
	 * @return the keepJobs
	 */
	public boolean isKeepJobs() {
		return keepJobs;
	}

	/**
	 * @param keepJobs the keepJobs to set
	 */
	public void setKeepJobs(boolean keepJobs) {
		this.keepJobs = keepJobs;
	}
	
	public void addAgent(AgentInfo agent){
		this.agents.add(agent);
	}
	
	/**
	 * Returns the internal list itself, so changes a caller makes to it change this object.
	 */
	public List<AgentInfo> getAgents(){
		return this.agents;
	}

	public static Iterator<JobInfo> getJobs(final QueueInfo queue) throws TVCException {
		return getJobs(queue, null);
	}
	
	public static Iterator<JobInfo> getJobs(final QueueInfo queue, String user) throws TVCException {
		// An empty user counts as no user, which returns jobs of all owners.
		final String fUser = StringUtils.nullIfEmpty(user);
		
		final ReportJobStates states = ReportJobStates.getInstance();
		
		final Expander.Result jobs = TxManager.doPrivileged(new TxAction<Expander.Result>(){
			public Expander.Result run() throws Exception {
				// Rows are fetched through an expansion iterator in pages of 500. Select indexes
				// that later code relies on: 0 id, 1 name, 2 job info, 3 current state, 4 status,
				// 5-8 actual dates of the created, waiting, in-work and done states, 9 agent name,
				// 10 cancel flag, 11 format, 12 file name, and 13 owner. The owner is selected
				// only when no user filter is given. With a filter, the where clause restricts the
				// owner to the escaped user name instead.
				Expander expander = Expander.create(queue.getObjectId())
													.setUseExpansionIterator(true)
													.setPageSize(500)
													.expandInFromDirection()
													.expandOneLevel()
													.type(SchemaConstants.type_Job)
													.rel(SchemaConstants.relationship_Job)
													.objectSelects()
													.id()
													.name()
													.addAttribute(SchemaConstants.attribute_JobInfo)
													.currentState()
													.addAttribute(SchemaConstants.attribute_JobStatus)
													.add("state[" + states.getCreatedState() + "].actual")
													.add("state[" + states.getWaitingState() + "].actual")
													.add("state[" + states.getInWorkState() + "].actual")
													.add("state[" + states.getDoneState() + "].actual")
													.add("to[" + SchemaConstants.relationship_Job.get() + "].from[" + SchemaConstants.type_Agent.get() + "].name")
													.addAttribute(SchemaConstants.attribute_CancelRequested)
													.add(Statement.FORMAT_FILE_FORMAT)
													.add(Statement.FORMAT_FILE_NAME)
													.add(fUser == null ? Statement.OWNER : null)
													.done()
													.objectWhere()
														.add(fUser != null ? ("owner == \"" + MQLUtils.escapeString(fUser) + "\"") : null)
														.done();
				return expander.perform();
			}});
		
		final Iterator<Expander.Row> itr = jobs.iterator();
		return new Iterator<JobInfo>(){

			// One row is read ahead: the first job is built when getJobs returns, and each next()
			// builds the following one.
			private JobInfo next = initNext();
			
			private JobInfo initNext(){
				if (itr.hasNext()){
					Expander.Row row = itr.next();
					JobInfo job = new JobInfo();
					
					job.setQueueName(queue.getName());
					
					job.setObjectId(row.objectSelect(0));
					job.setName(row.objectSelect(1));
					job.setJobInfo(row.objectSelect(2));
					
					// A state index outside 0-3 leaves the job's state unset.
					int stateIndex = states.getStateIndex(row.objectSelect(3));
					String jobStatus = row.objectSelect(4);

					job.setFailure(null);
					
					if (stateIndex == 0){
						job.setState(JobInfo.JobState.CREATED);
					}
					else if (stateIndex == 1){
						job.setState(JobInfo.JobState.WAITING);
						// A waiting job whose cancel flag is set is shown as CANCEL_REQUESTED.
						if (StringUtils.isTrue(row.objectSelect(10), false))
							job.setState(JobInfo.JobState.CANCEL_REQUESTED);
					}
					else if (stateIndex == 2){
						job.setState(JobInfo.JobState.INWORK);
					}
					else if (stateIndex == 3){
						// The status is matched case-insensitively by prefix. "Failed: timeout"
						// gives FAILED with failure " timeout", and the text after the first colon
						// keeps its leading space. Without a colon, indexOf returns -1, so the
						// whole status becomes the failure.
						String check = jobStatus.toLowerCase();
						if (check.indexOf("failed") == 0){
							job.setState(JobInfo.JobState.FAILED);
							job.setFailure(jobStatus.substring(jobStatus.indexOf(':')+1));
						}
						else if (check.indexOf("cancelled") == 0){
							job.setState(JobInfo.JobState.CANCELLED);
						}
						else
							job.setState(JobInfo.JobState.COMPLETED);
					}
					
					// The processed date comes from the in-work state and the completed date from
					// the done state. Blank values become null through toDate.
					job.setCreated(toDate(row.objectSelect(5)));
					job.setProcessed(toDate(row.objectSelect(7)));
					job.setCompleted(toDate(row.objectSelect(8)));
					
					job.setAgentId(row.objectSelect(9));
					job.setCancelRequested(StringUtils.isTrue(row.objectSelect(10), false));
					job.setFormat(StringUtils.nullIfEmpty(row.objectSelect(11)));
					job.setFileName(StringUtils.nullIfEmpty(row.objectSelect(12)));
					// When filtering by user, every row belongs to that user, and index 13 was not
					// selected.
					job.setCreatedBy(fUser != null ? fUser : row.objectSelect(13));
					
					// If the person cannot be looked up, the name and email are left null, so the
					// job is still returned.
					try {
						PersonInfo personInfo = PersonInfo.getInstance(job.getCreatedBy());
						job.setCreatedByFullName(StringUtils.nullIfEmpty(personInfo.getFullname()));
						job.setCreatedByEmail(StringUtils.nullIfEmpty(personInfo.getEmail()));
					} catch (TVCException ex){
						job.setCreatedByFullName(null);
						job.setCreatedByEmail(null);
					}
					
					return job;
				}
				return null;
			}
			
			
			private Date toDate(String s){
				if (StringUtils.isOnlyWhitespaceOrEmpty(s))
					return null;
				return DateUtils.parse(s);
			}
			
			@Override
			public boolean hasNext() {
				return next != null;
			}

			@Override
			public JobInfo next() {
				// Once the rows run out, hasNext is false and next() returns null instead of
				// throwing.
				JobInfo curr = next;
				next = initNext();
				return curr;
			}

			@Override
			public void remove() {
				// Not supported
				
			}};
	}
	
	public QueueStats getQueueStats(){
		return queueStats;
	}
	
	public void setQueueStats(QueueStats stats){
		queueStats = stats;
	}
	
	public boolean hasAgents(){
		return !agents.isEmpty();
	}
	
	/**
	 * Each id goes through getQueueInfo, so one queue with no live ReportQueue of its name makes
	 * the whole call throw. With expandType false, subtypes of the queue type are not found.
	 */
	public static List<QueueInfo> getQueueInfos() throws TVCException{
		Query q = Query.newInstance();
		q.setTypePattern(SchemaConstants.type_Queue.get());
		q.setExpandType(false);
		q.setVaultPattern(com.lantato.tvc.core.db.SchemaConstants.vault_TVCAdminVault.get());
		String[] ids = q.selectId();
		List<QueueInfo> ret = new ArrayList<QueueInfo>();
		for (String id : ids) {
			ret.add(getQueueInfo(id));
		}
		return ret;
	}
	
	public static List<LabelValueBean> getQueueIdAndNames() throws TVCException{
		Query q = Query.newInstance();
		q.setTypePattern(SchemaConstants.type_Queue.get());
		q.setExpandType(false);
		q.setVaultPattern(com.lantato.tvc.core.db.SchemaConstants.vault_TVCAdminVault.get());
		String[] selects = new String[]{"id", "name"};
		List<LabelValueBean> ret = new LinkedList<LabelValueBean>();
		BusinessObjectWithSelectList selectList = q.select(selects);
		Iterator<?> itr = selectList.iterator();
		while (itr.hasNext()) {
			BusinessObjectWithSelect bo = (BusinessObjectWithSelect) itr.next();;
			// Passes the name first and the id second.
			ret.add(new LabelValueBean(bo.getSelectData(selects[1]), bo.getSelectData(selects[0])));
		}
		return ret;
	}
	
	public static QueueInfo getQueueInfo(String queueId) throws TVCException{
		final String attrKeepJobs = SchemaConstants.attribute_KeepJobs.get();
		final String attrKeepTime = SchemaConstants.attribute_KeepTime.get();
		
		String[] values = BusinessObjectUtils.select(queueId, 
													 new String[]{"name", 
					  								 SelectUtils.toAttributeSelect(attrKeepJobs),
					  								 SelectUtils.toAttributeSelect(attrKeepTime)
					  								 });
		QueueInfo q = new QueueInfo();
		q.setObjectId(queueId);
		q.setName(values[0]);
		q.setKeepJobs(StringUtils.isTrue(values[1], false));
		q.setKeepTime(values[2]);
		
		// The live queue is looked up by name, not by object id, and it supplies the statistics.
		ReportQueue jobQueue = ReportQueueManager.getQueue(q.getName());
		if (jobQueue == null) {
			throw new TVCException(String.format("The queue '%s' does not exist!", q.getName()));
		}
		q.setQueueStats(jobQueue.getQueueStats());
		
		// Expands agents connected to the queue through the agent relationship. The indexes read
		// below are 0 id, 1 name, 2 description, 3 last alive, 4 startup, 5 stop request and 6
		// modified.
		Expander.Result agents = Expander.create(q.getObjectId())
				  						 .setUseExpansionIterator(true)
										 .expandInToDirection()
										 .expandOneLevel()
										 .type(SchemaConstants.type_Agent)
										 .rel(SchemaConstants.relationship_Agent)
										 .objectSelects()
										 .id()
										 .name()
										 .add(Statement.DESCRIPTION)
										 .addAttribute(SchemaConstants.attribute_AgentLastAlive)
										 .addAttribute(SchemaConstants.attribute_AgentStartup)
										 .addAttribute(SchemaConstants.attribute_AgentStopRequest)
										 .add(Statement.MODIFIED)
										 .done()
										 .perform();
		for (Expander.Row row : agents){
			AgentInfo a = new AgentInfo();
			a.setObjectId(row.objectSelect(0));
			a.setAgentId(row.objectSelect(1));
			a.setLastAlive(DateUtils.parse(row.objectSelect(3)));
			a.setStartup(DateUtils.parse(row.objectSelect(4)));
			a.setStopRequested(StringUtils.isTrue(row.objectSelect(5), false));
			a.setDescription(row.objectSelect(2));
			// The agent object's modified time is used as its last poll time.
			a.setLastPoll(DateUtils.parse(row.objectSelect(6)));
			q.addAgent(a);
		}
		// Releases the expansion once all agent rows have been read.
		agents.close();
		
		return q;
	}
	
}
