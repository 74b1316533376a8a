/*
 * A JSP tag that writes the page-head content a top panel form needs. First it emits an inline
 * script defining the PANELID, FORMID, LOCALE and CALENDAR_SETTINGS globals from the current
 * panel, form and request locale. Then it includes the theme icon resource plus every resource the
 * fields' cell renderers request, each distinct resource once and in first-seen order.
 */
package com.lantato.tvc.core.gui.toppanel.form.taglib;

import com.lantato.tvc.core.gui.resource.Resource;
import com.lantato.tvc.core.gui.resource.ThemeArtifact;
import com.lantato.tvc.core.gui.toppanel.TopPanel;
import com.lantato.tvc.core.gui.toppanel.form.Field;
import com.lantato.tvc.core.gui.toppanel.form.Section;
import com.lantato.tvc.core.gui.toppanel.form.TopPanelForm;
import com.lantato.tvc.core.html.io.HtmlWriter;
import com.lantato.tvc.core.html.io.HtmlWriterFactory;
import com.lantato.tvc.core.util.calendar.CalendarSettings;
import com.lantato.tvc.core.util.json.JSONWriter;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class FormResourcesTag extends TagSupport
{
  private static final Resource UIP_ICONS = new ThemeArtifact("uip-icons");
  private static final long serialVersionUID = 1L;

  @Override
  public int doStartTag() throws JspException
  {
    HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
    TopPanel topPanel = TopPanel.lookup(request);
    TopPanelForm form = TopPanelForm.lookup(request);
    StringBuilder script = new StringBuilder();
    script.append("var PANELID='" + topPanel.getId() + "';");
    script.append("var FORMID='" + form.getId() + "';");
    script.append("var LOCALE='" + request.getLocale().toString() + "';");
    // The calendar settings for the request locale are serialized to JSON, so the script receives
    // them as an object literal.
    script.append("var CALENDAR_SETTINGS=" + JSONWriter.toJSONString(CalendarSettings.getInstance().getSettings(request.getLocale())) + ";");
    HtmlWriter writer = HtmlWriterFactory.newWriter(pageContext.getOut());
    RenderContext ctx = new RenderContext(topPanel, form, writer, request);
    writer.startElement("script").addAttribute("type", "text/javascript");
    writer.addText(script.toString(), false);
    writer.endElement("script");
    writer.finish();
    // The resources are collected only after the script has been written, so they are included
    // after the inline globals.
    Set<Resource> resources = getResources(ctx);
    for ( Resource resource : resources )
    {
      resource.include(request, writer);

    }

    return SKIP_BODY;
  }

  private Set<Resource> getResources(RenderContext ctx)
  {
    // A LinkedHashSet keeps first-seen order and drops equal entries. The icons come first, and a
    // resource shared by several fields is included once.
    Set<Resource> resources = new LinkedHashSet<Resource>();
    resources.add(UIP_ICONS);
    for ( Section section : ctx.getForm().getSections() )
    {
      for ( Field field : section.getFields() )
      {
        // Each renderer reads the current field from the context, so it must be set before
        // getHeadResources is called.
        ctx.setField(field);
        List<Resource> fieldResources = field.getField().getFieldCellRenderer().getHeadResources(ctx);
        // A renderer that returns null contributes nothing.
        if (fieldResources != null)
        {
          resources.addAll(fieldResources);
        }
      }
    }
    return resources;
  }
}
