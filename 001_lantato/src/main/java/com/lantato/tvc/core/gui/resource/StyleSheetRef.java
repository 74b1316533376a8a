/*
 * Reference to a stylesheet. include writes a link element with rel="stylesheet" and an href taken
 * from ResourceRef.getSrc for the request, closing it with finish. The msie and mozilla flags are
 * passed to the base class.
 */
package com.lantato.tvc.core.gui.resource;

import com.lantato.tvc.core.html.io.HtmlWriter;

import javax.servlet.http.HttpServletRequest;

/**
 * Include stylesheets 
 */
public class StyleSheetRef extends ResourceRef
{
	public StyleSheetRef(String src)
	{
		super(src);
	}

	public StyleSheetRef(String src, boolean msie, boolean mozilla)
	{
		super(src, msie, mozilla);
	}
	
	public void include(HttpServletRequest req, HtmlWriter out)
	{
		out.startElement("link").
			addAttribute("rel","stylesheet").
			addAttribute("href",getSrc(req)).
			finish();
	}		
}
