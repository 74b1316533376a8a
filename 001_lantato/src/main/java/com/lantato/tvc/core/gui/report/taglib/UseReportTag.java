/*
 * Base for JSP tags that act on a Report stored in a page attribute named by reportName.
 * doStartTag looks the name up across scopes with findAttribute and calls the abstract
 * doStartTag(Report) only when a Report is found. It rethrows IOException as JspException and
 * never evaluates the body. doEndTag then clears reportName.
 */
package com.lantato.tvc.core.gui.report.taglib;

import com.lantato.tvc.core.gui.report.Report;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public abstract class UseReportTag extends TagSupport
{
	private static final long serialVersionUID = 1L;

	private String reportName;
	
	public void setReportName(String reportName) {
		this.reportName = reportName;
	}
	
	public String getReportName() {
		return reportName;
	}

	protected Report findReport()
	{
		Report r = null;
		if (reportName != null)
		{
			Object o = pageContext.findAttribute(reportName);
			// A missing attribute, or one holding some other type, yields null, and the tag writes
			// nothing.
			if (o instanceof Report) {
				r = (Report)o;
			}
		}
		return r;		
	}
	
	public final int doStartTag() throws JspException 
	{
		Report r = findReport();
		if (r != null)
		{
			try {
				doStartTag(r);
			} catch (IOException e) {
				throw new JspException(e);
			}
		}
		return TagSupport.SKIP_BODY;
	}
	
	protected abstract void doStartTag(Report r) throws JspException, IOException;	 

	public final int doEndTag() throws JspException {
		reportName = null;
		return TagSupport.EVAL_PAGE;
	}

	


}
