/*
 * Writes one property of a report definition to the page. The name attribute points to a scoped
 * attribute that holds either the definition itself or a Report; for a Report, the definition is
 * loaded by the name in its definition reference. The property attribute selects name,
 * displayName, description or displayedOutputFormat, and localized values use the request locale.
 * Nothing is written when no definition is found or the value is null.
 */
package com.lantato.tvc.reportgenerator.taglib;

import com.lantato.tvc.core.db.transaction.TxAction;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.reportgenerator.ObjectRef;
import com.lantato.tvc.reportgenerator.Report;
import com.lantato.tvc.reportgenerator.ReportDef;
import com.lantato.tvc.reportgenerator.def.ReportDefFinder;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

public class WriteReportDefProperty extends TagSupport
{
	private static final long serialVersionUID = 1L;
	
	private String name;
	private String property;
	
	public String getName()
	{
		return name;
	}
	public void setName(String name)
	{
		this.name = name;
	}
	public String getProperty()
	{
		return property;
	}
	public void setProperty(String property)
	{
		this.property = property;
	}

	public int doStartTag() throws JspException
	{
		ReportDef def=null;
		Object obj=pageContext.findAttribute(getName());
		if(obj instanceof ReportDef)
		{
			def=(ReportDef)obj;
		}
		else if(obj instanceof Report)
		{
			Report report=(Report)obj;
			final ObjectRef ref=report.getReportDef();
			if(ref!=null)
			{
				// The lookup runs as a privileged transaction action. ref is final so that the
				// anonymous class can capture it.
				def=TxManager.doPrivilegedNoThrow(new TxAction<ReportDef>()
					{
						public ReportDef run() throws Exception
						{
							return ReportDefFinder.getByName(ref.getName());
						}			
					});
			}
		}
		if(def!=null)
		{
			Locale locale=pageContext.getRequest().getLocale();
			String text=null;
			
			if("name".equals(property))
			{
				text=def.getName();
			}
			else if("displayName".equals(property))
			{
				text=def.getDisplayName(locale);
			}
			else if("description".equals(property))
			{
				text=def.getDescription(locale);
			}
			else if("displayedOutputFormat".equals(property))
			{
				// Falls back to the raw output format when there is no localized display text.
				text=def.getDisplayedOutputFormat(locale);
				if(text==null)
				{
					text=def.getOutputFormat();
				}
			}
			else
			{
				// invalid property
				text="<invalid property '"+property+"'>";
			}
			// An unknown property writes a visible placeholder such as <invalid property 'foo'>
			// instead of throwing.
			if(text!=null)
			{
				try
				{
					pageContext.getOut().write(text);
				}
				catch(IOException e)
				{
					throw new JspException(e);
				}
			}
		}
		return Tag.SKIP_BODY;
	}
	public int doEndTag() throws JspException
	{
		return Tag.EVAL_PAGE;
	}
}
