/*
 * Serves an administrator page that lists every theme known to ThemeManager as radio buttons and
 * switches the current theme, which the ThemeManager singleton holds for all requests, when one is
 * posted. A request without a non-blank "theme" parameter only renders the form. The form posts
 * back to this action under that parameter name, so a submit re-enters performPrivileged, calls
 * ThemeManager.changeTheme and re-renders the form with a status message. The work runs in
 * performPrivileged, overridden from the PrivilegedUserAction base.
 */
package com.lantato.tvc.core.gui.theme.actions;

import com.lantato.tvc.core.actions.admin.PrivilegedUserAction;
import com.lantato.tvc.core.db.transaction.TxType;
import com.lantato.tvc.core.gui.resource.StyleSheetRef;
import com.lantato.tvc.core.gui.theme.Theme;
import com.lantato.tvc.core.gui.theme.ThemeManager;
import com.lantato.tvc.core.html.io.HtmlWriter;
import com.lantato.tvc.core.html.io.HtmlWriterFactory;
import com.lantato.tvc.core.util.ActionUtils;
import com.lantato.tvc.core.util.RequestUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.struts.action.ActionForm;
import com.lantato.tvc.struts.action.ActionForward;
import com.lantato.tvc.struts.action.ActionMapping;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The ChangeTheme action allows administratiors to change the current theme using a simple GUI.
 */
public class ChangeThemeAction extends PrivilegedUserAction
{
	public ChangeThemeAction()
	{
		super(TxType.INACTIVE);
	}

	@Override
	protected ActionForward performPrivileged(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception
	{
		String theme = RequestUtils.getParameter(request, "theme");
		// A missing or blank parameter, as on a first visit, renders the form with no message
		// line.
		if (StringUtils.isOnlyWhitespaceOrEmpty(theme))
		{
			renderGUI(request, response, null);
		}
		else
		{
			String msg = null;
			// changeTheme looks the id up case-insensitively and returns false both for an unknown
			// id and for the theme that is already current; for example, posting "Classic" while
			// "classic" is current yields false.
			if (ThemeManager.getInstance().changeTheme(theme))
			{
				msg = String.format("Theme has been changed to: '%s'", theme);
			}
			else
			{
				// changeTheme returned false, so this comparison decides between "already current"
				// and "not found"; like the theme lookup, it ignores case.
				String curr = ThemeManager.getInstance().getCurrentTheme().getId();
				if (curr.equalsIgnoreCase(theme))
				{
					msg = String.format("Specified theme is already the current ('%s')", curr);
				}
				else
				{
					// The ids come through getIds in the order of getAvailableThemes, which is
					// ThemeManager's case-insensitive alphabetical key order.
					msg = String.format("Unable to change theme to '%s'. Available: '%s'", theme,
							StringUtils.concat(getIds(ThemeManager.getInstance().getAvailableThemes()), ", "));
				}
			}
			renderGUI(request, response, msg);
		}
		// Returning null means no forward follows, because the page has already been written to
		// the response.
		return null;
	}

	/**
	 * Writes a complete HTML page straight to the response: the optional message, then one
	 * radio-and-label row per theme, then a submit button.
	 */
	private static void renderGUI(HttpServletRequest request, HttpServletResponse response, String msg)
			throws IOException
	{
		ThemeManager mgr = ThemeManager.getInstance();
		Theme[] themes = mgr.getAvailableThemes();
		String current = mgr.getCurrentTheme().getId();

		HtmlWriter w = HtmlWriterFactory.newWriter(response.getWriter());
		w.startElement("html")//
				.startElement("head");
		// Styles
		new StyleSheetRef("/tvc/core/themes/v6r2012/styles/tvcForm.css").include(request, w);
		w.endElement("head") //
				.startElement("body");
		if (msg != null)
		{
			w.startElement("div").addText(msg).endElement("div");
		}
		// The form posts to /changeTheme with radios named "theme", which is the parameter
		// performPrivileged reads, so submitting drives the change branch.
		w.startElement("div") //
				.addAttribute("style", "padding-top:10px; padding-bottom:10px;font-family:verdana,arial,sans-serif;font-size:12pt;color:black")
				.addText("Select Theme") //
				.endElement("div") //
				.startElement("form") //
				.addAttribute("action", ActionUtils.getActionURL(request, "/changeTheme")) //
				.addAttribute("method", "post") //
				.startElement("table") //
				.addAttribute("cellpadding", 2) //
				.addAttribute("cellspacing", 0) //
				.addAttribute("border", 0) //
				.addAttribute("class", "form") //
				.startElement("tbody");
		for (Theme t : themes)
		{
			w.startElement("tr") //
					.startElement("td") //
					.addAttribute("class", "inputField") //
					.startElement("input") //
					.addAttribute("id", "theme_" + t.getId()) //
					.addAttribute("type", "radio") //
					.addAttribute("name", "theme") //
					.addAttribute("value", t.getId());

			// The ids are compared exactly, which matches when the current theme is one of the
			// listed instances; if it is not, no row is pre-selected or marked.
			if (t.getId().equals(current))
			{
				w.addAttribute("checked");
			}

			w.endElement("td") //
					.startElement("td") //
					.addAttribute("class", "inputField") //
					.startElement("label") //
					.addAttribute("for", "theme_" + t.getId()) //
					.addText(t.getDisplayName(request.getLocale()));

			if (t.getId().equals(current))
			{
				w.addText(" (CURRENT)");
			}

			w.endElement("label") //
					.endElement("td") //
					.endElement("tr");
		}
		// Submit button
		w.startElement("tr") //
				.startElement("td") //
				.addAttribute("colspan", 2) //
				.addAttribute("align", "right") //
				.startElement("input") //
				.addAttribute("type", "submit") //
				.addAttribute("value", "Change Theme") //
				.endElement("td") //
				.endElement("tr");
		w.endElement("tbody") //
				.endElement("table") //
				.endElement("form") //
				.endElement("body") //
				.endElement("html");
		// The writer is closed only after the closing html tag has been emitted.
		w.flushAndClose();
	}

	private static String[] getIds(Theme[] t)
	{
		// The result keeps the input order, so the error message lists ids in the same order as
		// the form.
		String[] ret = new String[t.length];
		for (int i = 0; i < ret.length; ++i)
		{
			ret[i] = t[i].getId();
		}
		return ret;
	}
}
