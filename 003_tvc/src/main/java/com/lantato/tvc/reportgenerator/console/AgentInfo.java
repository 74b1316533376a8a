package com.lantato.tvc.reportgenerator.console;

import java.util.Date;

/**
 * Holds one agent row for the console. QueueInfo.getQueueInfo fills it from the agent object's
 * attributes.
 */
public class AgentInfo {

	private String objectId;
	private String agentId;
	private Date startup;
	private Date lastAlive;
	/**
	 * Filled from the agent object's modified timestamp, not from an attribute.
	 */
	private Date lastPoll;
	/**
	 * True only when the stop request attribute reads as true. A missing or empty value gives
	 * false.
	 */
	private boolean stopRequested;
	private String description;
	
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
	 * @return the agentId
	 */
	public String getAgentId() {
		return agentId;
	}
	/**
	 * @param agentId the agentId to set
	 */
	public void setAgentId(String agentId) {
		this.agentId = agentId;
	}
	/**
	 * @return the lastAlive
	 */
	public Date getLastAlive() {
		return lastAlive;
	}
	/**
	 * @param lastAlive the lastAlive to set
	 */
	public void setLastAlive(Date lastAlive) {
		this.lastAlive = lastAlive;
	}
	
	public Date getLastPoll() {
		return lastPoll;
	}
	public void setLastPoll(Date lastPoll) {
		this.lastPoll = lastPoll;
	}
	/**
	 * @return the startup
	 */
	public Date getStartup() {
		return startup;
	}
	/**
	 * @param startup the startup to set
	 */
	public void setStartup(Date startup) {
		this.startup = startup;
	}
	/**
	 * @return the stopRequested
	 */
	public boolean isStopRequested() {
		return stopRequested;
	}
	/**
	 * @param stopRequested the stopRequested to set
	 */
	public void setStopRequested(boolean stopRequested) {
		this.stopRequested = stopRequested;
	}
	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}
	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}
	
	
}
