package com.lantato.tvc.reportgenerator.console;

import java.util.Date;

/**
 * One job of a report queue as the job console shows it.
 */
public class JobInfo {

	/**
	 * The page receives the ordinal of the state, so new states go last.
	 */
	public enum JobState {
		/**
		 * The page receives ordinals, so reordering or inserting states changes what it shows; add
		 * new states at the end only.
		 */
		CREATED, WAITING, INWORK, COMPLETED, FAILED, CANCELLED, CANCEL_REQUESTED
	}

	private String queueName;
	private String objectId;
	private String name;
	private String jobInfo;
	private String failure;
	private JobState state;
	private Date created;
	private Date processed;
	private Date completed;
	private String agentId;
	private boolean cancelRequested;
	private String format;
	private String fileName;
	/**
	 * createdBy holds the user name; the full name and e-mail sit beside it for display.
	 */
	private String createdBy;
	private String createdByFullName;
	private String createdByEmail;

	public void setQueueName(String queueName) {
		this.queueName = queueName;
	}

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getJobInfo() {
		return jobInfo;
	}

	public void setJobInfo(String jobInfo) {
		this.jobInfo = jobInfo;
	}

	/**
	 * @return the reason of a failed job, null otherwise
	 */
	public String getFailure() {
		return failure;
	}

	public void setFailure(String failure) {
		this.failure = failure;
	}

	public JobState getState() {
		return state;
	}

	public void setState(JobState state) {
		this.state = state;
	}

	public Date getCreated() {
		return created;
	}

	/**
	 * The Date is stored as given, not copied, so later changes to it show here.
	 */
	public void setCreated(Date created) {
		this.created = created;
	}

	/**
	 * @return when an agent took the job, null if none did yet
	 */
	public Date getProcessed() {
		return processed;
	}

	public void setProcessed(Date processed) {
		this.processed = processed;
	}

	public Date getCompleted() {
		return completed;
	}

	public void setCompleted(Date completed) {
		this.completed = completed;
	}

	public String getAgentId() {
		return agentId;
	}

	public void setAgentId(String agentId) {
		this.agentId = agentId;
	}

	public void setCancelRequested(boolean cancelRequested) {
		this.cancelRequested = cancelRequested;
	}

	/**
	 * @return the format of the report file checked into the job, null if none
	 */
	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * @return the name of the user who created the job
	 */
	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public String getCreatedByFullName() {
		return createdByFullName;
	}

	public void setCreatedByFullName(String createdByFullName) {
		this.createdByFullName = createdByFullName;
	}

	public String getCreatedByEmail() {
		return createdByEmail;
	}

	public void setCreatedByEmail(String createdByEmail) {
		this.createdByEmail = createdByEmail;
	}
}
