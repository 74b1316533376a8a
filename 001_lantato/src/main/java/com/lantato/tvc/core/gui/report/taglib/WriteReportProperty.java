/*
 * Writes one property of a Report into the page. The name property becomes a launch link,
 * description becomes escaped lines joined by <br>, and outputFormat and type are written as text.
 * Any other property, or a null value, writes a non-breaking space. Failures are logged instead of
 * breaking the page.
 */
package com.lantato.tvc.core.gui.report.taglib;

import com.lantato.tvc.core.gui.report.Report;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;

public class WriteReportProperty extends UseReportTag 
{
	private static final Logger logger = Logger.getLogger(WriteReportProperty.class);
	
	private static final long serialVersionUID = 1L;

	private String property;
	
	public String getProperty() {
		return property;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	protected void doStartTag(Report report) throws JspException, IOException 
	{
		try 
		{
			String value = null;
			boolean escape = true;
			if (property != null)
			{
				if ("name".equals(property))
				{
					// Builds the anchor by hand. A popup report calls tvc.popup with the
					// Java-escaped URL and a window size. Otherwise the escaped URL goes straight
					// into href, optionally targeting the hidden frame.
					String url = report.getURL((HttpServletRequest)pageContext.getRequest());
					StringBuffer s = new StringBuffer();
					s.append("<a href=\"");
					if (report.getLaunchInPopup()) {
						s.append("javascript:tvc.popup('");
						s.append(StringUtils.escapeJavaString(url));
						s.append("',");
						int []i = report.getPopupWindowDimension();
						// Only a two-element array is used as width and height; null or any other
						// length falls back to 800 by 600.
						if (i != null && i.length == 2) {
							s.append(i[0]).append(",").append(i[1]);
						} else {
							s.append("800,600");
						}
						s.append(");void(0);\">");
					} else {
						s.append(StringUtils.escapeJavaString(url)).append("\"");
						if (report.getLaunchInHiddenFrame()) {
							s.append(" target=hiddenFrame");
						}
						s.append(">");					
					}
					s.append(StringUtils.escapeXML(report.getName()));
					s.append("</a>");
					value = s.toString();					
					// The markup is already assembled, with the report name XML-escaped, so
					// escaping it again would print the tags as text.
					escape = false;
				}
				else if ("description".equals(property))
				{
					String d = report.getDescription();
					if (d != null)
					{
						String[] arr = StringUtils.split(d, "\n");
						// Capacity is the description length plus 4 per line for each "<br>"; for
						// example 3 lines of 30 characters total reserves 42.
						StringBuffer s = new StringBuffer(d.length() + (arr.length * 4));
						for (int i=0; i< arr.length; i++) {
							if (i > 0) {
								s.append("<br>");
							}
							s.append(StringUtils.escapeXML(arr[i]));
						}
						value = s.toString();
						escape = false;
					}
				}
				else if ("outputFormat".equals(property))
				{
					value = report.getOutputFormat();
					if (StringUtils.isOnlyWhitespaceOrEmpty(value))
					{
						// A blank output format shows an italic N/A, which must bypass escaping to
						// render.
						value = "<i>N/A</i>";
						escape = false;
					}
				}
				else if ("type".equals(property)) {
					value = report.getType();
				}
			}
			if (value != null) 
			{
				if (escape) {
					pageContext.getOut().write(StringUtils.escapeXML(value));
				} else {
					pageContext.getOut().write(value);
				}
			}
			else 
			{					
				// Keeps an empty table cell visible when there is nothing to show.
				pageContext.getOut().write("&nbsp;");
			}
		}
		catch (Exception e)
		{
			// Don't reflect error
			logger.error(e, e);
		}		
	}
}
