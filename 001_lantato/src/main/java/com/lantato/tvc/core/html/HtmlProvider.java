/*
 * Contract for objects that render HTML as a String, into a StringBuffer or to a JSP writer, and
 * that can clone themselves.
 */
package com.lantato.tvc.core.html;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

public interface HtmlProvider extends Cloneable {

	Object clone()
	    throws CloneNotSupportedException;

	String getHtml();

	void getHtml(StringBuffer appendTo);

	void getHtml(JspWriter out)
	    throws IOException;
}
