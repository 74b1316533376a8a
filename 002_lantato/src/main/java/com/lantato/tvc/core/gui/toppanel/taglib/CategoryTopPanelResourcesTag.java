/*
 * A JSP tag that emits the scripts for a category top panel. First come two static script
 * references. Then comes an inline script that declares variables taken from the panel and its
 * view control. It ends by calling three client-side functions, whose arguments are names of those
 * variables. The variables and calls are assembled in insertion-ordered maps, so the script text
 * follows the order in which they are put.
 */
package com.lantato.tvc.core.gui.toppanel.taglib;

import com.lantato.tvc.core.db.aef.AEFUnavailableException;
import com.lantato.tvc.core.db.aef.AEFUtils;
import com.lantato.tvc.core.gui.resource.JavaScript;
import com.lantato.tvc.core.gui.resource.JavaScriptRef;
import com.lantato.tvc.core.gui.resource.Resource;
import com.lantato.tvc.core.gui.resource.ResourceUtils;
import com.lantato.tvc.core.gui.toppanel.Control;
import com.lantato.tvc.core.gui.toppanel.TopPanel;
import com.lantato.tvc.core.html.io.HtmlWriter;
import com.lantato.tvc.core.html.io.HtmlWriterFactory;
import com.lantato.tvc.core.html.io.ScriptWriter;
import com.lantato.tvc.log4j.Logger;

import java.io.StringWriter;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class CategoryTopPanelResourcesTag extends TagSupport
{
  private static final long serialVersionUID = 1L;
  private static final Logger logger = Logger.getLogger(CategoryTopPanelResourcesTag.class);
  /**
   * This is an instance field holding a fixed-size list. The two references are written in this
   * order before the inline script.
   */
  private final List<Resource> RESOURCES = Arrays.asList(new Resource[] { new JavaScriptRef(
      "/tvc/core/toppanel/scripts/tvcCategoryTopPanel.js"), new JavaScriptRef("/tvc/core/scripts/tvcTidy.js") });

  @Override
  public int doStartTag() throws JspException
  {
    HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
    TopPanel topPanel = TopPanel.lookup(request);
    Control control = topPanel.getView();
    HtmlWriter writer = HtmlWriterFactory.newWriter(pageContext.getOut());
    Map<String, Object> variables = new LinkedHashMap<String, Object>();
    variables.put("TOPPANEL", topPanel.getId());
    // CONTROL and PREFERRED_HEIGHT are emitted only when the panel has a view control; otherwise
    // they are left out of the script.
    if (control != null)
    {
      variables.put("CONTROL", control.getId());
    }
    variables.put("EXPANDED", topPanel.isExpanded());
    // LOADED always starts as false in the emitted script.
    variables.put("LOADED", false);
    if (control != null)
    {
      variables.put("PREFERRED_HEIGHT", control.getHeight());
    }
    variables.put("CONTEXT_OBJECT_ID", topPanel.getObjectId());
    // If AEF is unavailable, the error is logged and CONTEXT_TREE_URL is left out; rendering still
    // continues.
    try
    {
      variables.put("CONTEXT_TREE_URL", AEFUtils.getTreeURL(request, topPanel.getObjectId()));
    }
    catch (AEFUnavailableException e)
    {
      logger.error(e.getMessage(), e);
    }
    // Keys are function names and values are argument lists, which name the variables declared
    // above. A null value means the call takes no arguments. The calls run in this order: tidy
    // registration, hiding the side panel, then the breadcrumb update.
    Map<String, String[]> functions = new LinkedHashMap<String, String[]>();
    functions.put("tvc.tidy.add", new String[] { "TOPPANEL" });
    functions.put("hideEnoviaSidePanel", null);
    functions.put("updateBreadcrumList", new String[] { "CONTEXT_OBJECT_ID", "CONTEXT_TREE_URL" });
    ResourceUtils.renderResources(request, writer, RESOURCES);
    getScriptResource(variables, functions).include(request, writer);
    return SKIP_BODY;
  }

  /**
   * Writes all variable declarations before all calls into an in-memory script, so every call can
   * reference the variables. It returns the text wrapped as an inline JavaScript resource.
   */
  private static Resource getScriptResource(Map<String, ? extends Object> variables,
      Map<String, String[]> functions)
  {
    StringWriter script = new StringWriter();
    ScriptWriter sw = new ScriptWriter(HtmlWriterFactory.newWriter(script), true);
    for ( String variable : variables.keySet() )
    {
      sw.addVar(variable, variables.get(variable));
    }
    for ( String function : functions.keySet() )
    {
      sw.addCall(function, functions.get(function));
    }
    sw.finish();
    return new JavaScript(script.toString());
  }
}
