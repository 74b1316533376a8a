/*
 * Renders a tab page whose tabs are laid out vertically, as a stateless singleton.
 * renderHeadResources writes, in order, a script defining the localized loading message, the
 * tab-configuration resources when enabled, the core tab resources, and the menu-bar resources
 * when the tabs have a menu bar. renderTabs builds the markup: an outer div flagged vertical
 * holding the tab container, a bottom-border div and a content container. The inherited
 * renderTabContainer and renderTabContent fill in those parts. The request-based renderTabs wraps
 * its arguments in a TabPageRenderContextImpl and hands off to the context-based one.
 */
package com.lantato.tvc.core.gui.tabpage;

import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.gui.resource.AjaxService;
import com.lantato.tvc.core.gui.resource.JavaScript;
import com.lantato.tvc.core.gui.resource.JavaScriptRef;
import com.lantato.tvc.core.gui.resource.Resource;
import com.lantato.tvc.core.gui.resource.ResourceUtils;
import com.lantato.tvc.core.gui.resource.StyleSheetRef;
import com.lantato.tvc.core.gui.resource.ThemeArtifact;
import com.lantato.tvc.core.gui.tabpage.impl.TabPageRenderContextImpl;
import com.lantato.tvc.core.gui.tabpage.service.TabTrackerService;
import com.lantato.tvc.core.html.io.HtmlWriter;
import com.lantato.tvc.core.html.io.HtmlWriterFactory;
import com.lantato.tvc.core.html.io.ScriptWriter;

import java.io.StringWriter;

import javax.servlet.http.HttpServletRequest;

public class VerticalTabsPageRenderer extends TabsPageRenderer {
  private static final VerticalTabsPageRenderer INSTANCE = new VerticalTabsPageRenderer();

  /**
   * Read once when the class loads and defaults to true, so later changes to the property are not
   * seen.
   */
  private static final boolean TAB_CONFIG_ENABLED = TVCSystem.getInstance().getBooleanProperty("tvc.core.gui.tabPage.enableTabCfg", true);

  /**
   * Rendered in this array order, after the optional configuration resources.
   */
  private static final Resource[] RESOURCES = {new AjaxService(TabTrackerService.class),
    new ThemeArtifact("uip-loader"),
    new JavaScriptRef("/tvc/core/libs/uip/js/uip-loader.js"),
    new ThemeArtifact("tabpage"),
    new JavaScriptRef("/tvc/core/scripts/bootstrap/bootstrap.min.prefixed.js"),
    new StyleSheetRef("/tvc/core/styles/bootstrap/bootstrap.min.prefixed.css"),
    new JavaScriptRef("/tvc/core/scripts/tvcTabPage.js"),
    new ThemeArtifact("verticaltabpage")};

  private static final Resource[] TAB_PAGE_CONFIG_RESOURCES = {new ThemeArtifact("tabpage-cfg"),
    new JavaScriptRef("/tvc/core/scripts/tvcCommonScript.js"),
    new JavaScriptRef("/tvc/core/scripts/tvcPane.js"),
    new JavaScriptRef("/tvc/core/scripts/tvcDnD.js"),
    new StyleSheetRef("/tvc/core/styles/fonts/iconfonts/fontawesome/css/font-awesome.min.css"),
    new JavaScriptRef("/tvc/core/scripts/tvcTabPageCfg.js")};

  /**
   * It's a {@code TabsPageRenderer} singleton.
   *
   * @return the {@code TabsPageRenderer} singleton
   */
  public static VerticalTabsPageRenderer getInstance() {
    return INSTANCE;
  }

  @Override
  public void renderHeadResources(final HttpServletRequest request, final HtmlWriter writer, final Tabs tabs) {
    // The loading-message variable is written before any of the tab scripts.
    ResourceUtils.renderResource(request, writer, getJSVariables(request));
    if(TAB_CONFIG_ENABLED) {
      ResourceUtils.renderResources(request, writer, TAB_PAGE_CONFIG_RESOURCES);
    }
    ResourceUtils.renderResources(request, writer, RESOURCES);
    if (tabs != null && tabs.getHasMenuBar()) {
      renderMenuBarResources(request, writer, tabs);
    }
  }

  /**
   * Builds an inline script that declares TAB_MSG_LOADING from the tvc.core.label.loading message
   * in the request's locale. finish() runs before the buffer is read into the returned JavaScript
   * resource.
   */
  private Resource getJSVariables(final HttpServletRequest request) {
    final StringWriter script = new StringWriter();
    final ScriptWriter sw = new ScriptWriter(HtmlWriterFactory.newWriter(script), true);

    sw.addMsgVar(request.getLocale(), "TAB_MSG_LOADING", "tvc.core.label.loading");
    sw.finish();

    return new JavaScript(script.toString());
  }

  @Override
  public void renderTabs (final HttpServletRequest request, final HtmlWriter writer, final Tabs tabs, final int defaultTabIndex) {
    // Just in case they weren't included
    ResourceUtils.renderResources(request, writer, RESOURCES);

    // Packs the arguments into a render context and delegates to the context-based overload.
    renderTabs(new TabPageRenderContextImpl(request, writer, tabs, defaultTabIndex));
  }

  @Override
  public void renderTabs(final TabPageRenderContext ctx) {
    final int height = ctx.getTabsHeight();

    final HtmlWriter writer = ctx.getHtmlWriter();

    writer.startElement("div")
      .addAttribute("id", ctx.getTabsId())
      .addAttribute("class", "tabs")
      .addAttribute("vertical", "true");

    // A positive height pins the tabs: for a height of 300 it adds the _NORESIZE marker and
    // "height:300px !important;". A height of zero or below leaves both off.
    if (height > 0) {
      writer.addAttribute("_NORESIZE");
      writer.addAttribute("style", "height:" + height + "px !important;");
    }

    renderTabContainer(ctx);

    // The border id is the tabs id plus "bottomBorder", for example "tabs1bottomBorder".
    writer.startElement("div")
      .addAttribute("class", "tabContainerBottomBorder")
      .addAttribute("id", ctx.getTabsId() + "bottomBorder").endElement("div");
    writer.startElement("div").addAttribute("class", "contentContainer");

    renderTabContent(ctx);

    // Closes the content container first, then the outer tabs div that was opened above.
    writer.endElement("div");
    writer.endElement("div");
  }


}
