/*
 * Polls a queue object by running an MQL expand command and parsing its '|' separated output into
 * a PollData. getExpandCmd builds the command text from the stored settings. poll runs that
 * command and keeps the output only when it splits into exactly six fields. It then reads the
 * configured select from the found object with a second call.
 */
package com.lantato.tvc.core.db.polling;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.BusinessObjectUtils;
import com.lantato.tvc.core.db.MQLUtils;
import com.lantato.tvc.core.util.StringUtils;

public class MQLExpanderBasedPollStrategy implements PollStrategy {
	
	/**
	 * member variables
	 */
	private final String selectStatement;
	private final String objectWhere;
	private final boolean expandFrom;
	private final String relationship;
	private final String type;
	
	/**
	 * Constructor.
	 * 
	 * @param type
	 * @param relationship
	 * @param objectWhere
	 * @param selectStatement
	 * @param expandFrom
	 */
	public MQLExpanderBasedPollStrategy(String type, String relationship, String objectWhere, String selectStatement,
			boolean expandFrom) {
		// Empty type, relationship and where become null, so getExpandCmd leaves those clauses out
		// entirely.
		this.type = StringUtils.nullIfEmpty(type);
		this.relationship = StringUtils.nullIfEmpty(relationship);
		this.expandFrom = expandFrom;
		this.objectWhere = StringUtils.nullIfEmpty(objectWhere);
		this.selectStatement = selectStatement;
	}

	protected String getExpandCmd(String objectId) {
		StringBuilder cmd = new StringBuilder();
		cmd.append("escape expand bus ").append(objectId);
		if (expandFrom) {
			cmd.append(" from");			
		} else {
			cmd.append(" to");			
		}
		if (relationship != null) {
			cmd.append(" relationship \"").append(relationship).append("\"");
		}
		if (type != null) {
			cmd.append(" type \"").append(type).append("\"");
		}
		cmd.append(" terse select rel id select bus id");
		if (objectWhere != null) {
			cmd.append(" where \"").append(objectWhere).append("\"");
		}
		// Limit and size of 1 keep the output to a single row, and dump with '|' makes that row
		// split on '|' in poll.
		cmd.append(" limit 1 size 1 dump |");
		return cmd.toString();
	}
	
	@Override
	public PollData poll(String objectId) throws TVCException {
		String result = MQLUtils.mql(getExpandCmd(objectId));
		if (StringUtils.isOnlyWhitespaceOrEmpty(result)) {
			return null;
		}
		String[] values = StringUtils.split(result, "|");
		// Six fields is the only accepted shape: field 4 is used as the job id and field 5 as the
		// connection id. Any other count gives null.
		if (values.length == 6) {
			return new PollData(values[4], values[5], BusinessObjectUtils.select(values[4], selectStatement));
		}
		return null;
	}

}
