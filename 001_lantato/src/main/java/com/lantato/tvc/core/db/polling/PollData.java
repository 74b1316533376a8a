package com.lantato.tvc.core.db.polling;

/**
 * Immutable result of one poll: the job object id, the relationship id that links it to the queue,
 * and the selected data.
 */
public class PollData {
	
	/***
	 * member variables
	 */
	private final String jobId;
	private final String relId;
	private final String data;

	/**
	 * Constructor.
	 * 
	 * @param jobId
	 * @param relId
	 * @param data
	 */
	public PollData(String jobId, String relId, String data) {
		this.jobId = jobId;
		this.relId = relId;
		this.data = data;
	}

	/**
	 * @return the jobId
	 */
	public String getJobId() {
		return jobId;
	}

	/**
	 * @return the relId
	 */
	public String getRelId() {
		return relId;
	}

	/**
	 * @return the data
	 */
	public String getData() {
		return data;
	}
	
}
