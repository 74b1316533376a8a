package com.lantato.tvc.core.taglib;

import com.lantato.tvc.core.util.MessageUtils;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.struts.action.ActionError;
import com.lantato.tvc.struts.action.ActionErrors;
import com.lantato.tvc.struts.action.ActionMessage;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

/**
 * Tag for looping through error of ActionErrors fashion. Is capable of
 * automatically parsing error keys &amp; values for actual message value
 * properties file.
 */
public class ErrorsTag extends PooledBodyTagSupport
{
	// ----------------------------------------------------------
	// Constants
	// ----------------------------------------------------------

	/**
   * Serial version UID
   */
	private static final long serialVersionUID = 1L;

	// ----------------------------------------------------------
	// Instance variables
	// ----------------------------------------------------------

	/**
	 * Logger for this class.
	 */
	private final static Logger logger = Logger.getLogger(ErrorsTag.class);

	/**
	 * Used to store a report set temporarily when iterating the collection.
	 */
	protected Iterator<ActionMessage> reports;

	/**
	 * Contains all handled reports.
	 */
	protected Set<String> displayedMessages = new HashSet<String>();

	/**
	 * Reference to the name of the attribute variable.
	 */
	protected String id;

	/**
	 * Reference to the error to be looked for.
	 */
	protected String property;

	// ----------------------------------------------------------
	// Methods
	// ----------------------------------------------------------

	/**
	 * Sets the name of the attribute variable.
	 * 
	 * @param id
	 *            The name of the attribute variable.
	 */
	public void setId(String id)
	{
		this.id = id;
	}

	/**
	 * Gets name of the attribute variable.
	 * 
	 * @return String The name of the iterated variable.
	 */
	public String getId()
	{
		return id;
	}

	/**
	 * Sets the property whose errors are iterated.
	 * 
	 * @param property
	 *            The property of the errors to iterate.
	 */
	public void setProperty(String property)
	{
		this.property = property;
	}

	/**
	 * Gets the property whose errors are iterated.
	 * 
	 * @return The property reference.
	 */
	public String getProperty()
	{
		return property;
	}

	// ----------------------------------------------------------
	// Methods for the Tag Handler Lifecycle
	// ----------------------------------------------------------

	/**
	 * Initialisation method. Prepare for start of parsing the errors collection.
	 * 
	 * @return BodyTag.EVAL_BODY_TAG if data found, Tag.SKIP_BODY otherwise.
	 * @exception JspException
	 *            if a JSP exception occurs.
	 */
	@Override
	@SuppressWarnings("deprecation")
	public int _doStartTag() throws JspException
	{
		// Clear displayed messages
		displayedMessages.clear();

		// Get message to display
		ActionErrors errors = new ActionErrors();
		// Any failure while reading errors is only logged, so the tag then behaves as if there
		// were no errors.
		try
		{
			// The request attribute may hold a single key, an array of keys or a ready
			// ActionErrors; plain keys are filed under the global property.
			Object myErrors = pageContext.getAttribute("com.lantato.tvc.struts.action.ERROR", PageContext.REQUEST_SCOPE);
			if (myErrors != null)
			{
				if (myErrors instanceof String)
					errors.add("com.lantato.tvc.struts.action.GLOBAL_ERROR", new ActionError((String) myErrors));
				else if (myErrors instanceof java.lang.String[])
				{
					// Each key becomes its own global error, so an empty array leaves the
					// collection empty and the body is skipped.
					for (String key : (String[]) myErrors)
						errors.add("com.lantato.tvc.struts.action.GLOBAL_ERROR", new ActionError(key));
				}
				else if (myErrors instanceof ActionErrors)
					errors = (ActionErrors) myErrors;
				else
					logger.error("Unknown error class: " + myErrors.getClass().getName());
			}
		} catch (Exception e)
		{
			// Just log error
			logger.error("Exception raised in while getting messages", e);
		}

		// This tag only functions if errors available
		if (errors.isEmpty())
			return SKIP_BODY;

		// Problems to add
		if (property == null)
			reports = errors.get();
		else
			reports = errors.get(property);

		// Get first problem & return
		return nextMessage(reports) ? EVAL_BODY_TAG : SKIP_BODY;
	}

	/**
	 * Subsequent iterations call this to set the attribute value, then return
	 * IterationTag.EVAL_BODY_TAG if there are more messages to set or
	 * Tag.SKIP_BODY otherwise. If there are none, it removes the attribute from
	 * the JspContext.
	 * 
	 * @return Tag.SKIP_BODY if no more messages are available, IterationTag.
	 *         EVAL_BODY_TAG otherwise.
	 * @exception JspException
	 *            if a JSP exception occurs.
	 */
	@SuppressWarnings("deprecation")
	public int doAfterBody() throws JspException
	{
		return nextMessage(reports) ? EVAL_BODY_TAG : SKIP_BODY;
	}

	/**
	 * Finalization method. Writes the body content to the enclosing writer.
	 * 
	 * @return Tag.EVAL_PAGE
	 * @exception JspException
	 *            if a JSP exception has occurred.
	 */
	@Override
	public int _doEndTag() throws JspException
	{
		try
		{
			// bodyContent is null when the body was never evaluated, for example when there were
			// no errors.
			if (bodyContent != null)
			{
				bodyContent.writeOut(bodyContent.getEnclosingWriter());
				bodyContent.clearBody();
			}
		} catch (Exception e)
		{
			logger.debug("Error when writing content of tag", e);
		}

		return EVAL_PAGE;
	}

	/**
	 * Releases all allocated resources.
	 */
	@Override
	public void release()
	{
		super.release();

		// Cleanup
		reports = null;
		id = null;
		property = null;
		// The set is also cleared at each start, so pooled reuse never carries duplicates across
		// uses.
		displayedMessages.clear();
	}

	// -------------------------------------------------------
	// Helper methods
	// -------------------------------------------------------

	/**
	 * Utility method to handle getting the next Message, resolving the message and
	 * message parameters, and setting the appropriate attributes in the
	 * PageContext.
	 * 
	 * @param i
	 *            Iterator of ActionErrors for the current processing of current
	 *            key.
	 * @return <code>true</code> if the next message is properly set
	 */
	protected boolean nextMessage(Iterator<ActionMessage> i)
	{
		try
		{
			// Kept null unless a usable message is found; every skip path resets it so a skipped
			// message is never published.
			String message = null;

			// Get next error, if allowed
			while (i.hasNext())
			{
				// Get report
				ActionMessage report = i.next();
				// Resolve
				message = MessageUtils.getMessage(pageContext.getRequest().getLocale(), report.getKey(),
						report.getValues());

				// No resolution? Try next
				if (message == null)
					continue;

				// Empty? Try next
				if (message.trim().length() == 0)
				{
					message = null;
					continue;
				}

				// Duplicate display of message? Try next
				if (!displayedMessages.contains(message))
				{
					displayedMessages.add(message);
					break;
				} else
					message = null;
			}

			// Do we have a message?
			if (message != null)
			{
				// Publishes the message under the name given by id for the next body evaluation.
				pageContext.setAttribute(id, message, PageContext.PAGE_SCOPE);
				return true;
			} else
			{
				// Removing the attribute when the iterator runs dry keeps a stale message from
				// leaking to content after the tag.
				pageContext.removeAttribute(id, PageContext.PAGE_SCOPE);
				return false;
			}
		} catch (Exception e)
		{
			// Any failure ends the iteration instead of propagating, so the page still renders.
			logger.error("Exception raised while setting next message", e);
			return false;
		}
	}
}
