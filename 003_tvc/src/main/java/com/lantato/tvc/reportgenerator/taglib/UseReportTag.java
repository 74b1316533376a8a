/*
 * Base JSP tag that looks up a Report by the name attribute in any scope and passes it to subclass
 * hooks at the start and end of the tag. If the attribute is absent or is not a Report, the hooks
 * are skipped and SKIP_BODY and EVAL_PAGE are returned.
 */
package com.lantato.tvc.reportgenerator.taglib;

import com.lantato.tvc.reportgenerator.Report;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

public abstract class UseReportTag extends TagSupport
{
	private static final long serialVersionUID = 1L;

	private String name;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}
	/**
	 * Any IOException from the hook is wrapped in a JspException, because doStartTag may only
	 * throw JspException.
	 */
	public final int doStartTag() throws JspException
	{
		int ret=Tag.SKIP_BODY;
		if(name!=null)
		{
			Object o=pageContext.findAttribute(getName());
			if(o instanceof Report)
			{
				try
				{
					ret=doStartTag((Report)o);
				}
				catch(IOException ioe)
				{
					throw new JspException(ioe);
				}				
			}
		}
		return ret;
	}
	protected int doStartTag(Report r)throws JspException,IOException
	{
		return Tag.SKIP_BODY;
	}
	
	public final int doEndTag() throws JspException
	{
		int ret=Tag.EVAL_PAGE;
		if(name!=null)
		{
			Object o=pageContext.findAttribute(getName());
			if(o instanceof Report)
			{
				try
				{
					ret=doEndTag((Report)o);
				}
				catch(IOException ioe)
				{
					throw new JspException(ioe);
				}
			}
		}	
		// Clears the name and lets subclasses clear their own state, so a handler the container
		// reuses starts fresh.
		this.name = null;
		reset();
		return ret;
	}
	protected void reset(){}
	protected int doEndTag(Report r)throws JspException,IOException
	{
		return Tag.EVAL_PAGE;
	}			
}
