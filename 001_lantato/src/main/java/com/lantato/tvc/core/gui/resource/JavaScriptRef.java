/*
 * Reference to a JavaScript file. include writes a script element whose src comes from
 * ResourceRef.getSrc for the current request. The msie and mozilla flags go to the base class,
 * which uses them to mark the browsers the script targets.
 */
package com.lantato.tvc.core.gui.resource;

import com.lantato.tvc.core.html.io.HtmlWriter;

import javax.servlet.http.HttpServletRequest;

/**
 * Include javascripts.
 */
public class JavaScriptRef extends ResourceRef
{
	public JavaScriptRef(String src) {
		super(src);
	}
	
	public JavaScriptRef(String src, boolean msie, boolean mozilla) {
		super(src, msie, mozilla);
	}
	
	public void include(HttpServletRequest req, HtmlWriter out)
	{
		out.startElement("script").addAttribute("type", "text/javascript").addAttribute("src",getSrc(req)).endElement("script");		
	}		
}
