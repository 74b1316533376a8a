package com.lantato.tvc.core.taglib;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * Base class for re-using (pooling) the BodyTagSupport.
 *
 */
public abstract class PooledBodyTagSupport extends BodyTagSupport
{
	private static final long serialVersionUID = 1L;

	/**
	 * Sets bodyContent to null, then calls "_doStartTag".
	 */
	public final int doStartTag() throws JspException
	{
		// Clears content left over from a prior use of a pooled instance before subclass logic
		// runs.
		bodyContent = null;
		return _doStartTag();
	}

	protected int _doStartTag() throws JspException
	{
		return super.doStartTag();
	}

	/**
	 * Calls "_doEndTag" then sets bodyContent to null.
	 */
	public final int doEndTag() throws JspException
	{
		try
		{
			return _doEndTag();
		} finally
		{
			// Cleared even when _doEndTag throws, so the next use never sees stale body content.
			bodyContent = null;
		}
	}

	protected int _doEndTag() throws JspException
	{
		return super.doEndTag();
	}
}
