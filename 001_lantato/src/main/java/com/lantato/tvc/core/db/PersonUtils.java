package com.lantato.tvc.core.db;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.db.aef.naming.Naming;
import com.lantato.tvc.core.db.model.PersonInfo;
import com.lantato.tvc.core.db.transaction.TxException;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

import java.util.Collection;
import java.util.List;
import java.util.Vector;

import matrix.db.ClientTask;
import matrix.db.ClientTaskList;
import matrix.db.Context;
import matrix.util.StringList;

/**
 * Static methods affecting User.
 */
public final class PersonUtils 
{
	private static final Logger logger = Logger.getLogger(PersonUtils.class);
	
	// This is a utility class that is never instantiated
	private PersonUtils() {}

	// ************************* Person utilities *******************************

	/**
	 * Convenience method for clearing some cached person info. This ensures that subsequent calls to, e.g., 
	 * methods like {@link #getAssignments()} contains up to date information.
	 * 
	 * @param personName	the name of the person to reset
	 */
	public static void reloadCacheForPerson(String personName) throws TVCException
	{
		PersonInfo.reloadCacheForPerson(personName);
	}

	/**
	 * Returns true if the current user is a system administrator.
	 */
	public static boolean isSystemAdmin() throws TVCException 
	{
		return PersonInfo.getInstance().isSystem();
	}

	/**
	 * Returns true if the current user is a business administrator.
	 */
	public static boolean isBusinessAdmin() throws TVCException
	{
		return PersonInfo.getInstance().isBusiness();
	}

	/**
	 * Clones a context object.
	 * 
	 * @param context		the context to clone
	 * @return a copy of the given context
	 * 
	 * @see ContextUtils#cloneContext(Context)
	 */
	@Deprecated // delegates
	public static Context cloneContext(Context context) throws TVCException
	{
		return ContextUtils.cloneContext(context);
	}

	/**
	 * Gets the list of organizations and roles which have been assigned to the current user.
	 * @return a StringList with the user's assignments or an empty StringList if they could not be retrieved.
	 */
	public static StringList getAssignments()
	{
		try
		{
			// Copies into a fresh StringList so callers can change the result without touching the
			// cached person info.
			StringList assignments = new StringList();
			assignments.addAll(PersonInfo.getInstance().getAssignments());
			return assignments;
		}
		catch (Exception e)
		{
			logger.error("Failed to get assignments for user", e);
			// Any failure gives an empty list, so callers cannot tell "no assignments" from
			// "lookup failed".
			return new StringList();
		}
	}
	

	/**
	 * Gets the email of the user executing the command
	 * 
	 * @return The email of the user executing the command
	 */
	public static String getEmail()
	{
		try
		{
			return PersonInfo.getInstance().getEmail();
		}
		catch (Exception e)
		{
			// TODO really swallow this exception?
			return null;
		}
	}
	
	
	/**
	 * Gets the fullname of the current user.
	 * 
	 * @see PersonInfo#getFullname()
	 * @return fullname of the current user.
	 */
	public static String getFullname()
	{
		try
		{
			return PersonInfo.getInstance().getFullname();
		}
		catch ( Exception e )
		{
			// TODO really swallow this exception?
			return null;
		}
	}

	/**
	 * Get all client tasks attached to the current transaction.
	 * 
	 * @return A string array of the added client tasks. Null if no client tasks found.
	 */
	public static String[] getClientTasks()
	{
		ClientTaskList ctl;
		try
		{
			ctl = TxManager.getLocalTxContext().getClientTasks();
		}
		catch (TxException e)
		{
			// A failure to reach the transaction context is logged and reported as null, the same
			// as having no messages.
			logger.error("Failed to get client tasks", e);
			return null;
		}
		
		// Callers get null rather than an empty array when the transaction carries no client
		// tasks.
		if(ctl.isEmpty())
			return null;

		Collection<String> c = new Vector<String>();
		for ( int i = 0; i < ctl.size(); i++)
		{
			ClientTask ct = (ClientTask)ctl.elementAt(i);
			// Only warning, error and notice messages are collected; tasks with any other reason
			// are skipped, so a non-empty list can still give null.
			if ( ct.getReason() == ClientTask.reasonWarningMsg || ct.getReason() == ClientTask.reasonErrorMsg || ct.getReason() == ClientTask.reasonNoticeMsg)
				c.add(ct.getTaskData());
		}
		return c.isEmpty() ? null : StringUtils.toStringArray(c);	
	}
	
	
	/**
	 * Generate a MQL notice message
	 * 
	 * @param message the message to be output as notice message
	 */
	public static void notice ( String message ) throws TVCException
	{
		// The message is escaped and quoted so quotes or backslashes in it cannot end the MQL
		// string early.
		MQLUtils.mql("escape notice  \"" + MQLUtils.escapeString(message) + "\"");
	}

	/**
	 * Generate a MQL warning message
	 * 
	 * @param message the message to be output as warning message
	 */	
	public static void warning ( String message ) throws TVCException
	{
		MQLUtils.mql("escape warning \"" + MQLUtils.escapeString(message) + "\"");
	}

	/**
	 * Generate a MQL error message
	 * 
	 * @param message the message to be output as error message
	 */	
	public static void error ( String message ) throws TVCException
	{
		MQLUtils.mql("escape error \"" + MQLUtils.escapeString(message) + "\"");
	}

	/**
	 * Read once when the class loads, so a later change to this property has no effect until the
	 * class is loaded again.
	 */
	private static final String ADMINISTRATOR_ROLE = TVCSystem.getInstance().getProperty("tvc.core.administratorRole", "role_AdministrationManager");
	
	public static boolean isAdministrator() throws TVCException {
		// Business and system administrators count as administrators without checking any role
		// assignment.
		PersonInfo person = PersonInfo.getInstance(TxManager.getCurrentUser());
		if (person.isBusiness() || person.isSystem()) {
			return true;
		}
		String adminRole = Naming.resolve(ADMINISTRATOR_ROLE, ADMINISTRATOR_ROLE);
		List<String> assignments = person.getAssignments();
		// Compares against the resolved name, so an assignment listed under the unresolved
		// symbolic name does not count as the administrator role.
		int index = assignments.indexOf(adminRole);
		if(index != -1)
			return true;
		
		return false;
	}
}
