package com.lantato.tvc.core.gui.tabpage;

import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.gui.menubar.util.JSMenuWriter;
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
import com.lantato.tvc.core.util.MessageUtils;
import com.lantato.tvc.core.util.ObjectUtils;
import com.lantato.tvc.core.util.RequestUtils;
import com.lantato.tvc.core.util.ResponseUtils;
import com.lantato.tvc.core.util.StringUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TabsPageRenderer {

	private static final String TAB_FRAME_ID = "%scontentFrame";

	private static final Resource[] RESOURCES = new Resource[] { new AjaxService(TabTrackerService.class),
			new JavaScriptRef("/tvc/core/scripts/jquery.js"), new ThemeArtifact("uip-loader"),
			new JavaScriptRef("/tvc/core/libs/uip/js/uip-loader.js"), new ThemeArtifact("tabpage"),
			new JavaScriptRef("/tvc/core/scripts/bootstrap/bootstrap.min.prefixed.js"),
			new StyleSheetRef("/tvc/core/styles/bootstrap/bootstrap.min.prefixed.css"),
			new JavaScriptRef("/tvc/core/scripts/tvcTabPage.js") };

	private static final Resource[] TAB_DROP_RESOURCES = new Resource[] {
			new JavaScriptRef("/tvc/core/scripts/tvcTabPageDrop.js") };

	private static final Resource[] TAB_PAGE_CONFIG_RESOURCES = new Resource[] {
			new ThemeArtifact("tabpage-cfg"),
			new JavaScriptRef("/tvc/core/scripts/tvcCommonScript.js"),
			new JavaScriptRef("/tvc/core/scripts/tvcPane.js"),
			new JavaScriptRef("/tvc/core/scripts/tvcDnD.js"),
			new StyleSheetRef("/tvc/core/styles/fonts/iconfonts/fontawesome/css/font-awesome.min.css"),
			new JavaScriptRef("/tvc/core/scripts/tvcTabPageCfg.js") };

	private static final Resource[] MENU_BAR_RESOURCES = new Resource[] {
			new ThemeArtifact("core-menubar"),
			new JavaScriptRef("/tvc/core/scripts/tvcCommonScript.js"),
			new JavaScriptRef("/tvc/core/scripts/tvcMenubar.js")};
	
	private static final TabsPageRenderer INSTANCE = new TabsPageRenderer();
	/**
	 * These flags are read once, when the class loads, so changing the properties takes effect
	 * only after a restart.
	 */
	private static final boolean TAB_CONFIG_ENABLED = TVCSystem.getInstance()
			.getBooleanProperty("tvc.core.gui.tabPage.enableTabCfg", true);
	private static final boolean TAB_DROP_ENABLED = TVCSystem.getInstance()
			.getBooleanProperty("tvc.core.gui.tabPage.enableTabDrop", true);
	private static final boolean CLOSE_TAB_ENABLED = TVCSystem.getInstance()
			.getBooleanProperty("tvc.core.gui.tabPage.enableCloseButton", true);
	private static final ThreadLocal<Boolean> HAS_HIDDEN_TAB = new ThreadLocal<Boolean>() {
		@Override
		protected Boolean initialValue() {
			return Boolean.FALSE;
		}
	};
	
	private static final String SETTING_CACHE_BEHAVIOR = "cacheBehavior";
	private static final String SETTING_CACHE_BEHAVIOR_DEFAULT = TVCSystem.getInstance().getProperty("tvc.core.gui.tabPage.cacheBehavior", "disabled");
	
	private static enum CacheBehavior {
		DISABLED, CACHE, PRELOAD;
	}

	public static TabsPageRenderer getInstance() {
		return INSTANCE;
	}

	protected TabsPageRenderer() {
		// Do nothing
	}

	/**
	 * <p>
	 * Renders out a perspective's page.
	 * </p>
	 * 
	 * @param request The servlet request
	 * @param response The servlet response
	 * @param tabs The Tabs
	 * @param cb The render callback
	 * @param pageTitle The page title
	 * @throws IOException A rendering error occurred
	 */
	public void render(HttpServletRequest request, HttpServletResponse response, Tabs tabs, RenderCallBack cb, String pageTitle)
			throws IOException {
		ResponseUtils.turnOffCache(response);
		response.setContentType("text/html;charset=" + TVCSystem.getInstance().getEncoding());
		PrintWriter w = response.getWriter();
		HtmlWriter html = HtmlWriterFactory.newWriter(w);
		html.addText("<!DOCTYPE html>", false);
		html.startElement("html")
			.startElement("head");
		if (pageTitle != null) {
			html.startElement("title")
				.addText(pageTitle)
				.endElement("title");
		}
		String baseHref = RequestUtils.getContextURL(request);
		if (!baseHref.endsWith("/")) {
			baseHref += "/common/";
		}
		else {
			baseHref += "common/";
		}
		html.startElement("base")
			.addAttribute("href",baseHref);

		// Head resources come before the callback's head section, so the callback can rely on them
		// being loaded.
		renderHeadResources(request, html, tabs);
		// render right after client dependencies are loaded
		if (cb != null) {
			cb.headSection(request, html);
		}
		html.endElement("head")
			.startElement("body");
		// render body content
		if (cb != null ) {
			cb.aboveTabs(request, html);
		}

		// render main menubar if needed
		if(tabs.getHasMenuBar())
			renderMenuBar(request,html,tabs);
		
		// The top-level tab strip always uses index 0.
		renderTabs(request, html, tabs, 0);

		// The response writer is flushed and closed here, so nothing can be written after render
		// returns.
		html.endElement("body").endElement("html").finish();
		w.flush();
		w.close();
	}
	
	protected void renderMenuBarResources(HttpServletRequest request, HtmlWriter html, Tabs tabs){
		ResourceUtils.renderResources(request, html, MENU_BAR_RESOURCES);

		//render the menubar javascript
		JSMenuWriter writer = new JSMenuWriter();
		// The handler name and the target id must match the page script and the "menuBarContainer"
		// div written by renderMenuBar.
		writer.setActionHandler("tvcTabPage_menuBarActionHandler");
		writer.setTargetElement("menuBarContainer");
		writer.render(request, html, tabs.getMenuBar());		
	}
	
	/**
	 * Writes only an empty container. The menu itself is built client-side by the script emitted
	 * in renderMenuBarResources.
	 */
	public void renderMenuBar(HttpServletRequest request, HtmlWriter html, Tabs tabs){
		html.startElement("div")
			.addAttribute("id","menuBarContainer")
			.endElement("div");
		
	}

	/**
	 * The loading message variable is emitted first, ahead of every script. Config resources load
	 * before the base RESOURCES. Tab drop is added only when tab config is enabled too.
	 */
	public void renderHeadResources(HttpServletRequest request, HtmlWriter writer, Tabs tabs) {
		ResourceUtils.renderResource(request, writer, getJSVariables(request));
		if (TAB_CONFIG_ENABLED) {
			ResourceUtils.renderResources(request, writer, TAB_PAGE_CONFIG_RESOURCES);
		}
		ResourceUtils.renderResources(request, writer, RESOURCES);
		if (TAB_CONFIG_ENABLED && TAB_DROP_ENABLED) {
			ResourceUtils.renderResources(request, writer, TAB_DROP_RESOURCES);
		}
		
		// Tabs may be null here; the menubar script is only written for tabs that have a menubar.
		if(tabs != null && tabs.getHasMenuBar()) {
			renderMenuBarResources(request, writer, tabs);
		}
		
	}

	private Resource getJSVariables(HttpServletRequest request) {
		StringWriter script = new StringWriter();
		ScriptWriter sw = new ScriptWriter(HtmlWriterFactory.newWriter(script), true);
		sw.addMsgVar(request.getLocale(), "TAB_MSG_LOADING", "tvc.core.label.loading");

		sw.finish();
		return new JavaScript(script.toString());
	}

	/**
	 * @param request
	 *            The servlet request
	 * @param writer
	 *            The html writer
	 * @param tabs
	 *            The tabs
	 */
	public void renderTabs(HttpServletRequest request, HtmlWriter writer, Tabs tabs, int index) {
		renderTabs(new TabPageRenderContextImpl(request, writer, tabs, index));
	}

	public void renderTabs(TabPageRenderContext ctx) {
		int height = ctx.getTabsHeight();
		HtmlWriter writer = ctx.getHtmlWriter();
		writer.startElement("div")
			.addAttribute("id", ctx.getTabsId())
			.addAttribute("class", "tabs");
		
		// A positive height fixes the strip size and marks it _NORESIZE; zero or less leaves the
		// size free.
		if (height > 0) {
			writer.addAttribute("_NORESIZE");
			writer.addAttribute("style", "height:" + height + "px !important;");
		}
		
		renderTabContainer(ctx);

		// Add tab container bottom border
		writer.startElement("div")
			.addAttribute("class", "tabContainerBottomBorder")
			.addAttribute("id", ctx.getTabsId() + "bottomBorder")
			.endElement("div");

		renderTabContent(ctx);

		writer.endElement("div");
	}

	/**
	 * Each tab whose cache behaviour is not DISABLED gets its own iframe, keyed by getTid. For
	 * example, tabs id "t" and tab name "a" give "t_a", and therefore the frame "t_acontentFrame".
	 */
	protected void renderTabContent(TabPageRenderContext ctx) {
		// Add an iframe for each cached tab
		for (Tab t : ctx.getTabs()) {
			if(getCacheBehavior(t.getSettings()) != CacheBehavior.DISABLED) {
				renderIframe(ctx, getTid(ctx.getTabsId(), t.getName()));
			}
		}
		// default iframe must always be added
		renderIframe(ctx, ctx.getTabsId());
	}
	
	private void renderIframe(TabPageRenderContext ctx, String id) {
		HtmlWriter writer = ctx.getHtmlWriter();
		int height = ctx.getTabsHeight();
		// Prepare a content area for the tab
		writer.startElement("div")
			.addAttribute("id", id + "content")
			.addAttribute("class", "content");
						
		if (height > 0) {
			// Leaves 30 pixels for the tab strip; for example, a height of 500 gives content a
			// height of 470 pixels.
			writer.addAttribute("style", "height:" + (height - 30) + "px !important;");	
		}
		
		// Inserts the id before "contentFrame"; for example, "t" becomes "tcontentFrame". The same
		// value is used as the frame name, so links can target it.
		String frameId = String.format(TAB_FRAME_ID, id);
		writer.startElement("iframe")
			.addAttribute("id", frameId)
			.addAttribute("name", frameId)
			.addAttribute("frameborder", 0)
			.addAttribute("border", 0)
			.addAttribute("scrolling", "auto")
			.addAttribute("width", "100%")
			.addAttribute("height", "100%")
			.addAttribute("onload", "tvcTabPage_pageLoaded('" + id + "')")
			.addAttribute("src", RequestUtils.getAbsoluteURL(ctx.getRequest(),"/tvc/core/tvcBlank.jsp")); 
		writer.endElement("iframe");

		writer.endElement("div");
	}

	@Deprecated
	protected void renderTabContentProgressIndicator(TabPageRenderContext ctx, String id) {
	}

	protected void renderTabContainer(TabPageRenderContext ctx) {
		HtmlWriter writer = ctx.getHtmlWriter();
		writer.startElement("div")
			.addAttribute("class", "tabContainer");
		writer.startElement("ul");
		boolean tabConfigEnabled = false;
		Tabs tabs = ctx.getTabs();
		if (tabs.getId() != null) {
			// The config tab and the close buttons need a non-null tabs id and at least two tabs,
			// besides the global property.
			tabConfigEnabled = TAB_CONFIG_ENABLED && tabs.getTabCount() > 1;
			writer.addAttribute("tid", tabs.getId());
		}
		// The flag is per thread and is reset for every tab strip. renderTab sets it for any
		// hidden tab, and it is read after the loop to style the config tab. A subclass that
		// overrides renderTab must still set it, or the config tab loses its "hashiddentab" class.
		HAS_HIDDEN_TAB.set(Boolean.FALSE);

		// We only allow one tab to be selected at a time
		boolean selectedAdded = false;
		Iterator<Tab> itr = tabs.getTabs();
		while (itr.hasNext()) {
			Tab t = itr.next();
			boolean sel = false;
			// Only the first tab reporting isSelected is rendered as selected; any later selected
			// tabs render as unselected.
			if (t.isSelected() && !selectedAdded) {
				selectedAdded = true;
				sel = true;
			}
			renderTab(ctx, t.getId(), t.getName(), t.getLabel(), t.getAlt(), getHref(ctx.getRequest(), t),
					!t.isLoad(), sel, t.isVisible(), tabConfigEnabled, t.isFixed(), t.getSettings(), t.getInitialIndex());
		}

		// Add a tab cfg tab
		if (tabConfigEnabled) {
			// The config tab is added after all normal tabs, so it sits last in the list.
			renderTabCfgTab(ctx, HAS_HIDDEN_TAB.get() == Boolean.TRUE);
		}
		writer.endElement("ul")
			.endElement("div");
	}

	protected void renderTabCfgTab(TabPageRenderContext ctx, boolean hasHiddenTab) {
		String label = MessageUtils.getMessage(ctx.getLocale(), "tvc.core.tabpage.tabconfigration.label");
		String alt = MessageUtils.getMessage(ctx.getLocale(), "tvc.core.tabpage.tabconfigration.alt");
		String href = "javascript:tvcTabPage_showTabCfg";

		// A blank alt text falls back to the label.
		if (StringUtils.isOnlyWhitespaceOrEmpty(alt)) {
			alt = label;
		}
		HtmlWriter writer = ctx.getHtmlWriter();
		writer.startElement("li")
			.addAttribute("href", href);

		StringBuffer classes = new StringBuffer();
		classes.append("tab tabCfg");

		if (hasHiddenTab) {
			classes.append(" hashiddentab");
		}
		writer.addAttribute("class",classes.toString());

		writer.startElement("div")
			.addAttribute("class",getTabContentClass(ctx) + " tabCfgDiv")
			.addAttribute("onclick", "tvcTabPage_tabClicked(this,true)",false)
			.startElement("i")
			.addAttribute("class",
					"fa fa-bars")
			.endElement("i")
		.endElement("div");
		writer.endElement("li");
	}

	/**
	 * Returns the class for tab content.
	 * @param ctx The render context
	 * @return The class for tab content.
	 */
	protected String getTabContentClass(TabPageRenderContext ctx) {
		return ctx.getUserAgentDetector().isMacintosh() ? "tabcontent mac" : "tabcontent";
	}

	/**
	 * <p>
	 * Renders out an individual tab.
	 * </p>
	 * 
	 * <p>
	 * See {@link Tabs}
	 * </p>
	 * 
	 * @param ctx
	 *            The render context
	 * @param tabId
	 *            The tab unique id
	 * @param tabName the tab name
	 * @param label
	 *            The tab user friendly label
	 * @param alt
	 *            The tab alt
	 * @param href
	 *            The tab href, or null if embedded content is provided
	 * @param lazyLoad
	 *            if content is embedded
	 * @param selected
	 *            if the tab should be selected
	 * @param visible
	 *            if the tab should be visible
	 * @param closeable
	 *            if the tab is closeable
	 * @param settings
	 *            The tab settings
	 */
	protected void renderTab(TabPageRenderContext ctx, String tabId, String tabName, String label, String alt,
			String href, boolean lazyLoad, boolean selected, boolean visible, boolean closeable, boolean fixed, Map<String, Object> settings) {
		// Passes a null index, so no "initialIndex" attribute is written.
		renderTab(ctx, tabId, tabName, label, alt, href, lazyLoad, selected, visible, closeable, fixed, settings, null);
		
	}

	/**
	 * <p>
	 * Renders out an individual tab.
	 * </p>
	 * 
	 * <p>
	 * See {@link Tabs}
	 * </p>
	 * 
	 * @param ctx
	 *            The render context
	 * @param tabId
	 *            The tab unique id
	 * @param tabName the tab name
	 * @param label
	 *            The tab user friendly label
	 * @param alt
	 *            The tab alt
	 * @param href The tab href, or null if embedded content is provided
	 * @param lazyLoad if content is embedded
	 * @param selected if the tab should be selected
	 * @param visible if the tab should be visible
	 * @param closeable if the tab is closeable
	 * @param settings The tab settings
	 * @param index The tab index (0,1,2..)
	 */
	protected void renderTab(TabPageRenderContext ctx, String tabId, String tabName, String label, String alt, String href,
			boolean lazyLoad, boolean selected, boolean visible, boolean closeable, boolean fixed, Map<String, Object> settings, Integer index) {

		HtmlWriter writer = ctx.getHtmlWriter();
		writer.startElement("li");
		 
		StringBuffer classes = new StringBuffer();
		classes.append("tab");
		
		if (tabId != null) {
			writer.addAttribute("tid", tabId);
		}
		if (tabName != null) {
			writer.addAttribute("tname", tabName);
		}
		if(index != null){
			writer.addAttribute("initialIndex", index.intValue());
		}
		// The "Visible" setting is cast to String. Only a value that parses as false marks the tab
		// "initiallyHidden"; a missing, null or "true" value leaves it unmarked.
		if(settings != null && settings.containsKey("Visible")) {
			String visibleParam = (String) settings.get("Visible");
			if(visibleParam != null &&  !(Boolean.parseBoolean(visibleParam))) {
				writer.addAttribute("initiallyHidden", "true");
			}
		}
		
		writer.addAttribute("href", href);

		// A selected tab never gets "hiddenTab", even if it is not visible, so it does not raise
		// the hidden-tab flag.
		if (selected) {
			classes.append(" selectedTab");
		} else if (!visible) {
			classes.append(" hiddenTab");
			HAS_HIDDEN_TAB.set(Boolean.TRUE);
		}
		if (settings != null && settings.containsKey("class")) {
			classes.append(" " + (String) settings.get("class"));
		}
		if (fixed) {
			classes.append(" fixed");
		}
		writer.addAttribute("class",classes.toString());

		// The LAZY attribute is written for tabs whose isLoad is false.
		if (lazyLoad) {
			writer.addAttribute("LAZY");
		}

		if (StringUtils.isOnlyWhitespaceOrEmpty(alt)) {
			alt = label;
		}


		CacheBehavior cache = getCacheBehavior(settings);
		if(cache != CacheBehavior.DISABLED) {
			// The attribute is written only for cached tabs. It is true for PRELOAD and false for
			// CACHE.
			writer.addAttribute("preload",cache == CacheBehavior.PRELOAD);
		}
		
		writer.startElement("div").addAttribute("class",getTabContentClass(ctx))
			  .startElement("a")
			  .addAttribute("class","tablink")
			  .addAttribute("href","javascript:void(0);",false)
			  .addAttribute("title",alt)
			  .addAttribute("onclick","tvcTabPage_tabClicked(this,true)",false)
			  .addText(label)
			  .endElement("a");

		// Add a close tab button
		if (closeable && CLOSE_TAB_ENABLED && TAB_CONFIG_ENABLED && !fixed) {
			writer.startElement("a")
				  .addAttribute("href","javascript:void(0);",false)
				  .addAttribute("class","closetab",false)
				  .addAttribute("onclick","tvcTabPage_tabClosed(this)",false)
				  .addAttribute("title",MessageUtils.getMessage(ctx.getLocale(), "tvc.core.tabpage.label.closetab"));
			writer.endElement("a");
		} else {
			writer.startElement("div")
				  .addAttribute("class","disableCloseTab",false)
				  .endElement("div");
		}
		writer.endElement("div").endElement("li");
	}

	/**
	 * Null settings, or a blank "cacheBehavior" value, fall back to the system property, whose
	 * default is "disabled". A value matching no constant gives DISABLED.
	 */
	private CacheBehavior getCacheBehavior(Map<String, Object> settings) {
		String cacheBahavior;
		if(settings == null) {
			cacheBahavior = SETTING_CACHE_BEHAVIOR_DEFAULT;
		}
		else {
			cacheBahavior = (String) settings.get(SETTING_CACHE_BEHAVIOR);
			if(StringUtils.isOnlyWhitespaceOrEmpty(cacheBahavior)) {
				cacheBahavior = SETTING_CACHE_BEHAVIOR_DEFAULT;
			}
		}
		return ObjectUtils.valueOf(CacheBehavior.class, cacheBahavior, CacheBehavior.DISABLED);
	}
	
	/**
	 * @return the absolute href of the specified tab
	 */
	protected String getHref(HttpServletRequest request, Tab t) {
		String href = t.getHref();
		
		if (StringUtils.isOnlyWhitespaceOrEmpty(href)) {
			return "javascript:alert('Invalid href...')";
		}
		else if (href.startsWith("javascript:")) {
			return href;
		}
		return RequestUtils.getAbsoluteURL(request, href);
	}

	/**
	 * Joins the ids with "_"; for example, "t" and "a" give "t_a".
	 */
	protected String getTid(String tabsId, String tabId) {
		return tabsId + "_" + tabId;
	}
	
	/**
	 * <p>
	 * Render callback
	 * </p>
	 *
	 */
	public interface RenderCallBack {

		/**
		 * Renders a portion of content within the head section of the <html>
		 * 
		 * @param request
		 *            The servlet request
		 * @param html
		 *            The html writer
		 */
		public void headSection(HttpServletRequest request, HtmlWriter html);

		/**
		 * Renders a portion of content above the main tabs.
		 * 
		 * @param request
		 *            The servlet request
		 * @param html
		 *            The html writer
		 */
		public void aboveTabs(HttpServletRequest request, HtmlWriter html);

	}

}
