/*
 * Represents a report-queue agent that is stored as an Agent business object in the admin vault,
 * and keeps that object in step with the agent's life cycle. The two-argument getInstance
 * registers an agent for one queue: it creates the object if needed and leaves it linked only to
 * that queue. The one-argument getInstance and findAgentsForQueue only read existing agents.
 * During polling, onQueuePolled and onNewJob touch the object and link jobs to it, requestStop
 * writes a flag that isStopRequested reads back, and onStopped marks the object as stopped. Except
 * in getAgentById, requestStop and findAgentsForQueue, which throw TVCException, database failures
 * are logged and turned into null, false or no effect.
 */
package com.lantato.tvc.reportgenerator.concurrent.impl;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.BusinessObjectUtils;
import com.lantato.tvc.core.db.DateUtils;
import com.lantato.tvc.core.db.Expander;
import com.lantato.tvc.core.db.Query;
import com.lantato.tvc.core.db.RelationshipUtils;
import com.lantato.tvc.core.db.aef.naming.SymbolicName;
import com.lantato.tvc.core.db.model.TypeInfo;
import com.lantato.tvc.core.db.select.Statement;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Level;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.reportgenerator.concurrent.Job;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.BusinessObjectWithSelectList;

public class DefaultAgent implements Agent {

	private final static Logger logger = Logger.getLogger(DefaultAgent.class);

	public static DefaultAgent getAgentById(String id) throws TVCException {

		// Type and name come back in the order of the Statement array; only objects whose type
		// derives from the Agent type are resolved, by name, through getInstance, which can still
		// return null.
		String[] values = BusinessObjectUtils.select(id, new Statement[] { Statement.TYPE, Statement.NAME });

		if (TypeInfo.getInstance(values[0]).isDerivedFrom(SchemaConstants.type_Agent.get())) {
			return getInstance(values[1]);
		}

		return null;
	}

	/**
	 * Reads an existing agent without creating or changing anything. It returns null for a blank
	 * id, when no Agent object with that name and an empty revision exists in the admin vault, or
	 * when the query fails.
	 */
	public static DefaultAgent getInstance(String agentId) {

		agentId = validateId(agentId);
		if (agentId != null) {

			try {

				Query q = Query.newInstance();

				q.setTypePattern(SchemaConstants.type_Agent.get());
				q.setNamePattern(agentId);
				q.setRevPattern("");
				q.setVaultPattern(com.lantato.tvc.core.db.SchemaConstants.vault_TVCAdminVault.get());

				String[] selects = new String[] { "id", //
						String.format("from[%s].id", SchemaConstants.relationship_Agent.get()), //
						String.format("from[%s].to.id", SchemaConstants.relationship_Agent.get()), //
						String.format("from[%s].to.name", SchemaConstants.relationship_Agent.get()) //
				};

				BusinessObjectWithSelectList bowsl = q.select(selects);
				if (bowsl.isEmpty()) {
					return null;
				}

				BusinessObjectWithSelect bows = bowsl.getElement(0);

				// Select results map to constructor arguments by position: object id, Agent
				// relationship id, the connected queue's id, then its name; only the first
				// matching object is used.
				return new DefaultAgent(agentId, bows.getSelectData(selects[0]), bows.getSelectData(selects[1]),
						bows.getSelectData(selects[2]), bows.getSelectData(selects[3]));

			} catch (TVCException ve) {
				logger.warn("Unable to make the query for the agent", ve);
				return null;
			}

		} else {

			return null;

		}

	}

	/**
	 * Starts an agent for queueId. It finds the Agent object by name or creates it, deletes Agent
	 * connections to other queues and connects the agent to queueId if no connection exists. It
	 * then stamps the startup and last-alive times, clears the stop request and sets the
	 * description to Started. It returns null if the id is blank or any of these database steps
	 * fails.
	 */
	public static DefaultAgent getInstance(String agentId, String queueId) {

		// The cleaned id, not the caller's string, becomes the object name and the value of
		// getAgentId.
		agentId = validateId(agentId);

		if (agentId == null) {
			return null;
		}

		String agentObjectId = null;
		String queueConnectionId = null;
		String queueName = null;

		try {

			Query q = Query.newInstance();

			q.setTypePattern(SchemaConstants.type_Agent.get());
			q.setNamePattern(agentId);
			q.setRevPattern("");
			q.setVaultPattern(com.lantato.tvc.core.db.SchemaConstants.vault_TVCAdminVault.get());

			String[] ids = q.selectId();
			if (ids != null && ids.length > 0)
				agentObjectId = ids[0];

		} catch (TVCException ve) {
			logger.warn("Unable to make the query for the agent", ve);
			return null;
		}

		if (agentObjectId == null) {
			if (logger.isInfoEnabled())
				logger.info("Creating new agent object [agentId=" + agentId + "]");

			try {
				// The object is created with the same type, name, empty revision and vault the
				// query above searches, so the next start with this id finds it instead of
				// creating another.
				agentObjectId = BusinessObjectUtils.getObjectId(BusinessObjectUtils.create(
						SchemaConstants.type_Agent.get(), agentId, "",
						com.lantato.tvc.core.db.SchemaConstants.vault_TVCAdminVault.get(),
						SchemaConstants.policy_Agent.get(), null, null));
			} catch (TVCException ve) {
				logger.warn("Unable to create agent", ve);
			}

			if (agentObjectId == null) {
				return null;
			}

		}

		try {

			Expander.Result result = Expander.create(agentObjectId)//
					.expandInFromDirection()//
					.setUseExpansionIterator(false)//
					.expandOneLevel()//
					.rel(new SymbolicName[] { SchemaConstants.relationship_Agent })//
					.type(new SymbolicName[] { SchemaConstants.type_Queue })//
					.relSelects().id().done()//
					.objectSelects().id().name().done()//
					.perform();//

			// if there are any 'old' connections, delete these
			for (Expander.Row row : result) {

				String relId = row.relSelect(0);
				String objectId = row.objectSelect(0);

				// The connection to the requested queue is kept and remembered, and every Agent
				// connection to any other queue is deleted, so the agent ends up attached only to
				// queueId.
				if (objectId.equals(queueId)) {

					queueConnectionId = relId;
					queueName = row.objectSelect(1);

				} else {

					if (logger.isInfoEnabled())
						logger.info("Deleting connection to queue : " + row.objectSelect(1));

					RelationshipUtils.delete(relId);
				}

			}

			// Also reached for a newly created agent; the queue name is read separately because
			// otherwise only the expansion rows carry it.
			if (queueConnectionId == null) {
				// create the connection
				if (logger.isInfoEnabled())
					logger.info("Creating a connection to the queue...");

				queueConnectionId = BusinessObjectUtils
						.connect(agentObjectId, queueId, SchemaConstants.relationship_Agent.get())//
						.getName();

				queueName = BusinessObjectUtils.select(queueId, "name");
			}

			// set agent metadata
			String currentTime = DateUtils.format(new Date());
			// Attribute names and values pair up by position; writing FALSE clears any stop
			// request that was set before this start.
			BusinessObjectUtils.setAttributes(agentObjectId, //
					new String[] { //
							SchemaConstants.attribute_AgentStartup.get(), //
							SchemaConstants.attribute_AgentLastAlive.get(), //
							SchemaConstants.attribute_AgentStopRequest.get(), //
					},//
					new String[] { //
							currentTime, //
							currentTime, //
							"FALSE" //
					}//
			);

			BusinessObjectUtils.setDescription(agentObjectId, "Started");

		} catch (TVCException t) {

			logger.warn("Unable to configure the agent!", t);
			return null;
		}

		return new DefaultAgent(agentId, agentObjectId, queueConnectionId, queueId, queueName);
	}

	/**
	 * Trims the id and returns null when it is null or blank, otherwise replaces each rejected
	 * character with '_' so the length is kept: "9 my agent" becomes "__my_agent" because a digit
	 * cannot start the name and spaces are not allowed.
	 */
	private static String validateId(String agentId) {

		// remove leading/trailing whitespace
		agentId = StringUtils.trimToNull(agentId);

		if (agentId == null)
			return null;

		boolean hadBadChar = false;
		char[] ch = agentId.toCharArray();
		for (int i = 0; i < ch.length; i++) {
			if (isBadNameChar(ch, i)) {
				hadBadChar = true;
				ch[i] = '_';
			}
		}

		if (hadBadChar) {

			if (logger.isEnabledFor(Level.WARN))
				logger.warn(String.format("The agent id contained bad chars, these were removed [was=%s, now=%s]",
						agentId, new String(ch)));

			agentId = new String(ch);

		}

		return agentId;
	}

	/**
	 * The first char must be a valid Java identifier start; the others must be
	 * digits, letters or one of ;,:.-_/#=
	 */
	private static boolean isBadNameChar(char[] ch, int pos) {
		char c = ch[pos];
		// Letters, '_' and '$' may start the name but digits may not, so "1x" becomes "_x"; '$' is
		// allowed only first, so "$a$" becomes "$a_".
		if (pos == 0) {
			return !Character.isJavaIdentifierStart(c);
		} else {
			// isDigit and isLetter accept any Unicode digit or letter, not only ASCII.
			if (!Character.isDigit(c)//
					&& !Character.isLetter(c)//
					&& ';' != c//
					&& ',' != c//
					&& ':' != c//
					&& '.' != c//
					&& '-' != c//
					&& '_' != c//
					&& '/' != c//
					&& '#' != c//
					&& '=' != c) {
				return true;
			}
		}
		return false;
	}

	/**
	 * objectId is the agent's business object id; queueConnectionId is the id of its Agent
	 * relationship to the queue identified by queueObjectId and queueName.
	 */
	private final String agentId;
	private final String objectId;
	private final String queueConnectionId;
	private final String queueName;
	private final String queueObjectId;

	private DefaultAgent(String agentId, String objectId, String queueConnectionId, String queueObjectId,
			String queueName) {

		this.agentId = agentId;

		this.objectId = objectId;
		this.queueConnectionId = queueConnectionId;
		this.queueObjectId = queueObjectId;
		this.queueName = queueName;

	}

	@Override
	public String getAgentId() {
		return this.agentId;
	}

	@Override
	public void onQueuePolled(ReportQueue queue, Job job) {

		// Touch agent to keep it alive.
		try {
			// Updating the modified date acts as a heartbeat on each poll; a failure is only
			// logged, so polling goes on.
			BusinessObjectUtils.setModified(getObjectId(), new Date());
		} catch (TVCException e) {
			logger.error(e, e);
		}

	}

	@Override
	public void onNewJob(String jobId) {

		// If setting last-alive fails, the job is not connected either, because both calls share
		// one try block.
		try {

			// Update the last alive flag and connect the job to the agent.

			BusinessObjectUtils.setAttribute(getObjectId(), SchemaConstants.attribute_AgentLastAlive.get(),
					DateUtils.format(new Date()));

			BusinessObjectUtils.connect(getObjectId(), jobId, SchemaConstants.relationship_Job.get());

		} catch (TVCException t) {

			logger.error("Unable to connect job with agent", t);

		}

	}

	public String getQueueConnectionId() {
		return queueConnectionId;
	}
	
	public String getQueueObjectId() {
		return this.queueObjectId;
	}

	public String getQueueName() {
		return this.queueName;
	}

	public String getObjectId() {
		return objectId;
	}

	/**
	 * Unlike the other state changes this throws on failure; a running agent sees the flag through
	 * isStopRequested.
	 */
	public void requestStop() throws TVCException {
		BusinessObjectUtils.setAttribute(getObjectId(), SchemaConstants.attribute_AgentStopRequest.get(), "TRUE");
	}

	@Override
	public void onStopped() {

		try {

			// Mirrors the Started description written by getInstance.
			BusinessObjectUtils.setDescription(getObjectId(), "Stopped");

		} catch (TVCException t) {

			logger.error("Unable to change info on agent object", t);

		}

	}

	@Override
	public boolean isStopRequested() {

		try {

			// Any failure to read the flag yields false, so the agent keeps running.
			return StringUtils.isTrue(//
					BusinessObjectUtils.getAttributeValue(getObjectId(), SchemaConstants.attribute_AgentStopRequest.get()), //
					false);

		} catch (TVCException t) {

			logger.error("Unable to check if stop was requested", t);
			return false;

		}

	}

	/**
	 * Lists the agents linked to the queue without validating names or stamping anything, and
	 * returns an empty array for a null queue. It follows the Agent relationships that end at the
	 * queue, which are the links getInstance creates with connect from agent to queue.
	 */
	public static DefaultAgent[] findAgentsForQueue(ReportQueue queue) throws TVCException {

		if (queue == null) {
			return new DefaultAgent[0];
		}

		Expander.Result r = Expander//
				.create(queue.getObjectId())//
				.expandInToDirection()//
				.rel(new SymbolicName[] { SchemaConstants.relationship_Agent }) //
				.type(new SymbolicName[] { SchemaConstants.type_Agent }) //
				.expandOneLevel()//
				.setUseExpansionIterator(true)//
				.relSelects().id().done()//
				.objectSelects().id().name().done()//
				.perform();//

		List<DefaultAgent> agents = new ArrayList<DefaultAgent>();

		for (Expander.Row row : r) {

			// The agent object's name is used directly as agentId, and the queue's own id and name
			// fill the queue fields.
			agents.add(new DefaultAgent(//
					row.objectSelect(1),//
					row.objectSelect(0),//
					row.relSelect(0),//
					queue.getObjectId(),//
					queue.getName()//
			));

		}

		return agents.toArray(new DefaultAgent[agents.size()]);

	}

}
