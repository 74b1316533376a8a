/*
 * A JSP tag that renders the top panel's action bar: a span holding a one-row table, with each
 * action in its own cell. When formActions is set and the request's form has an editable field, an
 * edit/read toggle comes first. On the V6R2014x platform or later, it is followed by the app menu,
 * home, back, forward and refresh buttons, in that order. Most buttons are a div with a fixed id
 * and classes, wrapping an anchor with a localized tooltip and an onclick script, around an empty
 * styled button element.
 */
package com.lantato.tvc.core.gui.toppanel.taglib;

import com.lantato.tvc.core.db.MxVersion;
import com.lantato.tvc.core.gui.theme.render.IconRenderer;
import com.lantato.tvc.core.gui.toppanel.TopPanel;
import com.lantato.tvc.core.gui.toppanel.form.TopPanelForm;
import com.lantato.tvc.core.html.io.HtmlWriter;
import com.lantato.tvc.core.html.io.HtmlWriterFactory;
import com.lantato.tvc.core.util.ActionUtils;
import com.lantato.tvc.core.util.MessageUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.URLUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class TopPanelFormActionRenderTag extends TagSupport
{
  /**
   * These message keys supply the localized tooltips of the navigation buttons.
   */
  private static final String REFRESH = "tvc.core.categoryTopPanel.label.refresh";
  private static final String BACK = "tvc.core.categoryTopPanel.label.back";
  private static final String FORWARD = "tvc.core.categoryTopPanel.label.forward";
  private static final String HOME = "tvc.core.categoryTopPanel.label.home";
  private static final String MENU = "tvc.core.categoryTopPanel.label.menu";
  protected static final String PROMOTE = "promote";
  /**
   * Defaults to true. A page can set it to false to drop the edit toggle while keeping the
   * navigation buttons.
   */
  private boolean formActions = true;
  private static final long serialVersionUID = 1L;

  public void setFormActions(boolean formActions)
  {
    this.formActions = formActions;
  }

  public boolean isFormActions()
  {
    return formActions;
  }

  @Override
  public int doStartTag() throws JspException
  {
    HtmlWriter writer = HtmlWriterFactory.newWriter(pageContext.getOut());
    HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
    renderActions(request, writer);
    // The writer is finished only after the whole bar has been written.
    writer.finish();
    return SKIP_BODY;
  }

  private void renderActions(HttpServletRequest request, HtmlWriter writer)
  {
    writer.startElement("span");
    writer.addAttribute("class", "action formAction");
    writer.startElement("table");
    writer.startElement("tbody");
    writer.startElement("tr");
    if (formActions)
    {
      renderToggleEditAction(request, writer);
    }
    // This is a platform version check, independent of the request. Before 2014x, only the edit
    // toggle can appear.
    if (MxVersion.isV6R2014xOrLater())
    {
      renderAppMenuButton(request, writer);
      renderHomeButton(request, writer);
      renderBackButton(request, writer);
      renderForwardButton(request, writer);
      renderRefreshButton(request, writer);
    }
    writer.endElement("tr");
    writer.endElement("tbody");
    writer.endElement("table");
    writer.endElement("span");
  }

  /**
   * The click calls a page-level refresh() function.
   */
  public void renderRefreshButton(HttpServletRequest request, HtmlWriter writer)
  {
    String label = MessageUtils.getMessage(request, REFRESH);
    writer.startElement("td");
    writer.startElement("div");
    writer.addAttribute("id", "topPanelRefresh");
    writer.addAttribute("class", "field refresh button");
    writer.startElement("a");
    writer.addAttribute("title", label);
    writer.addAttribute("href", "javascript:void(0);", false);
    writer.addAttribute("onclick", "refresh();");
    writer.startElement("button");
    writer.addAttribute("class", "refresh");
    writer.endElement("button");
    writer.endElement("a");
    writer.endElement("div");
    writer.endElement("td");
  }

  public void renderForwardButton(HttpServletRequest request, HtmlWriter writer)
  {
    String label = MessageUtils.getMessage(request, FORWARD);
    writer.startElement("td");
    writer.startElement("div");
    writer.addAttribute("id", "topPanelForward");
    // The button is always rendered with the disabled class; nothing in this tag removes it.
    writer.addAttribute("class", "field next button disabled");
    writer.startElement("a");
    writer.addAttribute("title", label);
    writer.addAttribute("href", "javascript:void(0);", false);
    writer.addAttribute("onclick", "getTopWindow().bclist.goForward();");
    writer.startElement("button");
    writer.addAttribute("class", "next");
    writer.endElement("button");
    writer.endElement("a");
    writer.endElement("div");
    writer.endElement("td");
  }

  /**
   * Unlike the other buttons, this has no anchor: the id, href, onclick handler and tooltip sit
   * directly on the button element, which passes itself to showAppMenu.
   */
  public void renderAppMenuButton(HttpServletRequest request, HtmlWriter writer)
  {
    String label = MessageUtils.getMessage(request, MENU);
    writer.startElement("td");
    writer.startElement("div");
    writer.addAttribute("id", "appMenu");
    writer.addAttribute("class", "field my-desk button");
    writer.startElement("button");
    writer.addAttribute("id", "tvcToppanelAppMenu");
    writer.addAttribute("href", "javascript:void(0);", false);
    writer.addAttribute("onclick", "showAppMenu(this);");
    writer.addAttribute("class", "my-desk");
    writer.addAttribute("title", label);
    writer.endElement("button");
    writer.endElement("div");
    writer.endElement("td");
  }

  /**
   * The click calls launchHomePage on the top window.
   */
  public void renderHomeButton(HttpServletRequest request, HtmlWriter writer)
  {
    String label = MessageUtils.getMessage(request, HOME);
    writer.startElement("td");
    writer.startElement("div");
    writer.addAttribute("id", "topPanelHome");
    writer.addAttribute("class", "field home button");
    writer.startElement("a");
    writer.addAttribute("title", label);
    writer.addAttribute("href", "javascript:void(0);", false);
    writer.addAttribute("onclick", "top.launchHomePage();");
    writer.startElement("button");
    writer.addAttribute("class", "home");
    writer.endElement("button");
    writer.endElement("a");
    writer.endElement("div");
    writer.endElement("td");
  }

  /**
   * The click moves back through the top window's bclist.
   */
  public void renderBackButton(HttpServletRequest request, HtmlWriter writer)
  {
    String label = MessageUtils.getMessage(request, BACK);
    writer.startElement("td");
    writer.startElement("div");
    writer.addAttribute("id", "topPanelBack");
    writer.addAttribute("class", "field previous button");
    writer.startElement("a");
    writer.addAttribute("title", label);
    writer.addAttribute("href", "javascript:void(0);", false);
    writer.addAttribute("onclick", "getTopWindow().bclist.goBack();");
    writer.startElement("button");
    writer.addAttribute("class", "previous");
    writer.endElement("button");
    writer.endElement("a");
    writer.endElement("div");
    writer.endElement("td");
  }

  /**
   * The icon and tooltip name the mode the click switches to. An editable form shows tp-view with
   * the "to read mode" text; otherwise it shows tp-edit with "to edit mode". The click navigates
   * to the toggleTopPanelFormEdit action with the panel and form ids and fromCategoryMenu=true.
   */
  public void renderToggleEditAction(HttpServletRequest request, HtmlWriter writer)
  {
    TopPanel panel = TopPanel.lookup(request);
    TopPanelForm form = TopPanelForm.lookup(request);
    // When there is no form, or it has no editable field, not even the cell is written, so the bar
    // just lacks this action.
    if (form != null && form.getHasEditableField())
    {
      String icon;
      String title;
      if (form.isEditable())
      {
        icon = "tp-view";
        title = MessageUtils.getMessage(request, "tvc.core.toppanel.label.toreadmode");
      }
      else
      {
        icon = "tp-edit";
        title = MessageUtils.getMessage(request, "tvc.core.toppanel.label.toeditmode");
      }
      String compactMode = request.getParameter("compactMode");
      StringBuilder url = new StringBuilder(128);
      url.append(ActionUtils.getActionURL(request, "toggleTopPanelFormEdit"));
      // The panel is dereferenced without a check, so a form in the request is expected to come
      // with a panel.
      URLUtils.addParam(url, "panel", panel.getId());
      URLUtils.addParam(url, "form", form.getId());
      URLUtils.addParam(url, "fromCategoryMenu", "true");
      // compactMode is passed through only when it is non-blank, so the toggled page keeps the
      // same compact setting.
      if (StringUtils.isNotBlank(compactMode))
      {
        URLUtils.addParam(url, "compactMode", compactMode);
      }
      writer.startElement("td");
      writer.startElement("div").addAttribute("class", "actions");
      new IconRenderer(writer, icon).tooltip(title)
          .onClick(String.format("tvc.toppanel.navigate('%s');", url)).render();
      writer.endElement("div");
      writer.endElement("td");

    }
  }
}
