/*
 * Prints a report's page header. The configured header may be tried as a message key, and its
 * macros are then resolved; if no header results, a localized default title with the application
 * name is printed.
 */
package com.lantato.tvc.reportgenerator.taglib;

import com.lantato.tvc.core.util.MessageUtils;
import com.lantato.tvc.reportgenerator.Application;
import com.lantato.tvc.reportgenerator.Report;
import com.lantato.tvc.reportgenerator.util.ReportMacroResolver;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;

public class WritePageHeaderTag extends UseReportTag 
{
	private static final long serialVersionUID = 1L;
	
	protected int doStartTag(Report r) throws JspException, IOException
	{
		String title=null;
		String macro=r.getSettings().getPageHeader();
		if(macro!=null)
		{
			// Text without braces is tried as a message key. A result that begins or ends with ???
			// counts as not found, and the original text is kept.
			if(macro.indexOf('{')==-1 && macro.indexOf('}')==-1)
			{
				String temp=MessageUtils.getMessage(pageContext, macro);
				if(temp!=null && !temp.startsWith("???")&& !temp.endsWith("???"))macro=temp;
			}
			title=ReportMacroResolver.resolve(r, macro);
		}
		// Reached when no header is set, or when resolve returned null, which it does for blank
		// text.
		if(title==null)
		{
			title=MessageUtils.getMessage(r.getLocale(),"tvc.reportgenerator.title",new Object[]{Application.getAppName()});
		}
		pageContext.getOut().print(title);
		return Tag.SKIP_BODY;
	}
}
