/*
 * Checks that the resources referenced by the current theme exist in the web application and
 * reports the outcome as a small HTML page. The theme's own validate method drives the check: it
 * receives a resolver that maps each path through the servlet context and a callback that collects
 * each path it reports as missing. If the current theme does not implement Validateable, nothing
 * is written and null is returned.
 */
package com.lantato.tvc.core.gui.theme.actions;

import com.lantato.tvc.core.actions.admin.PrivilegedUserAction;
import com.lantato.tvc.core.gui.theme.ResourceResolver;
import com.lantato.tvc.core.gui.theme.Theme;
import com.lantato.tvc.core.gui.theme.ThemeManager;
import com.lantato.tvc.core.gui.theme.Validateable;
import com.lantato.tvc.core.gui.theme.ValidationCallback;
import com.lantato.tvc.core.html.io.HtmlWriter;
import com.lantato.tvc.core.html.io.HtmlWriterFactory;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.struts.action.ActionForm;
import com.lantato.tvc.struts.action.ActionForward;
import com.lantato.tvc.struts.action.ActionMapping;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The ValidateTheme action validateds the current theme.
 */
public class ValidateThemeAction extends PrivilegedUserAction
{
	private static final Logger logger = Logger.getLogger(ValidateThemeAction.class);

	@Override
	protected ActionForward performPrivileged(ActionMapping mapping, ActionForm form, HttpServletRequest req,
			HttpServletResponse resp) throws Exception
	{
		Theme t = ThemeManager.current();
		if (t instanceof Validateable)
		{
			// A set, so a path reported more than once is listed once; its iteration order, and so
			// the list order, is not fixed.
			final Set<String> failed = new HashSet<>();
			Validateable v = (Validateable) t;
			v.validate(new ResourceResolver()
			{
				@Override
				public URL getResource(String path)
				{
					try
					{
						// Paths are resolved against the servlet context, so they are
						// web-application paths; a malformed path is logged and yields null.
						return servlet.getServletContext().getResource(path);
					}
					catch (MalformedURLException e)
					{
						logger.error(e, e);
						return null;
					}
				}
			}, new ValidationCallback()
			{
				@Override
				public void missingResource(String url)
				{
					failed.add(url);
				}
			});
			HtmlWriter w = HtmlWriterFactory.newWriter(resp.getWriter());
			w.startElement("html").startElement("body");
			if (failed.isEmpty())
			{
				w.startElement("p") //
						.addText(String.format("Theme '%s' passed validation!", t.getDisplayName(resp.getLocale()))) //
						.endElement("p");
			}
			else
			{
				w.startElement("p") //
						.addText(String.format("Theme '%s' failed validation!", t.getDisplayName(resp.getLocale()))) //
						.endElement("p") //
						.startElement("ul");
				for (String s : failed)
				{
					w.startElement("li").addText(s).endElement("li");
				}
				w.endElement("ul");
			}
			w.endElement("body").endElement("html");
			// This only flushes; unlike ChangeThemeAction, the writer is not closed here.
			resp.getWriter().flush();
		}
		return null;
	}
}
