package com.lantato.tvc.reportgenerator.taglib;

import com.lantato.tvc.reportgenerator.Report;

import java.util.List;

import javax.servlet.jsp.JspException;

/**
 * This tag can be used to see if the report actually has any filterable table
 * columns or not.
 */
public class HasTableColumnsTag extends UseReportTag {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Ignores the report and relies on the "tvc:rg:tableColumns" request attribute. A missing or
	 * empty list skips the body.
	 */
	protected int doStartTag(Report r) throws JspException {
		List<?> l = (List<?>) pageContext.getRequest().getAttribute("tvc:rg:tableColumns");
		
		if(l != null && !l.isEmpty()) {
			return EVAL_BODY_INCLUDE;
		}
		return SKIP_BODY;
	}

}
