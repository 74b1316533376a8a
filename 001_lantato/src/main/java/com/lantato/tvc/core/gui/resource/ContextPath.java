package com.lantato.tvc.core.gui.resource;

import com.lantato.tvc.core.html.io.HtmlWriter;
import com.lantato.tvc.core.util.StringUtils;

import javax.servlet.http.HttpServletRequest;

/**
 * Publishes the context path of the web application to the page scripts as
 * <code>pageInfo.contextPath</code>, as the page info tag does.
 */
public class ContextPath extends Resource
{
	/**
	 * Holds no state, so one shared instance serves every page; the constructor is private.
	 */
	public static final ContextPath DEFAULT = new ContextPath();
	
	private ContextPath() {
	}
	
	/**
	 * The path is escaped because it sits inside a double-quoted script string.
	 */
	public void include(HttpServletRequest req, HtmlWriter out)
	{
		// Keeps an existing pageInfo object so values set elsewhere survive.
		out.startElement("script").addAttribute("type", "text/javascript")
			.addText("pageInfo=window.pageInfo||{};pageInfo.contextPath=\"" + StringUtils.escapeJavaString(req.getContextPath()) + "\";", false)
			.endElement("script");
	}
}
