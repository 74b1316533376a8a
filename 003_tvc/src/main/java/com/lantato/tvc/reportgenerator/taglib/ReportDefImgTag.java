/*
 * Renders an img element for the ReportDef found under the name attribute, using its icon source
 * or, failing that, a default chosen from its output format.
 */
package com.lantato.tvc.reportgenerator.taglib;

import com.lantato.tvc.core.util.RequestUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.reportgenerator.ReportDef;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class ReportDefImgTag extends TagSupport {

	private static final long serialVersionUID = 1L;

	private String name;

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int doStartTag() throws JspException {

		// findAttribute searches the page, request, session and application scopes, in that order.
		ReportDef r = (ReportDef) pageContext.findAttribute(getName());

		String icon = r.getIconSrc();
		// Fallback order: a pdf format gives the PDF icon, xls or excel gives the spreadsheet
		// icon, and any other or blank format gives the generic icon. Matching ignores case, so
		// "XLS" also maps to the spreadsheet icon.
		if(StringUtils.isOnlyWhitespaceOrEmpty(icon)) {
			String format = r.getOutputFormat();
			if(!StringUtils.isOnlyWhitespaceOrEmpty(format)) {
				if("pdf".equalsIgnoreCase(format)) {
					icon = "/tvc/reportgenerator/images/pdf.gif";
				}
				else if("xls".equalsIgnoreCase(format)
						|| "excel".equalsIgnoreCase(format)) {
					icon = "/tvc/reportgenerator/images/spreadsheet.gif";
				}
			}
			if(StringUtils.isOnlyWhitespaceOrEmpty(icon))
				icon = "/tvc/reportgenerator/images/generic.png";
		}

		try {
			// The icon path is made absolute for the current request and XML-escaped before it
			// goes into the src attribute.
			pageContext.getOut().write(String.format("<img src=\"%s\" border=0 class=reportimg>", StringUtils.escapeXML(RequestUtils.getAbsoluteURL((HttpServletRequest)pageContext.getRequest(), icon))));
		}
		catch(IOException e) {
			throw new JspException(e);
		}

		return SKIP_BODY;
	}

}
