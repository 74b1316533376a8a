/*
 * Carries everything one tab group needs while it renders: the servlet request, the HTML writer,
 * the Tabs model and the group's position on the page. The two-argument-plus-context constructors
 * reuse another context's request and writer, and the ID is derived from the index once, at
 * construction.
 */
package com.lantato.tvc.core.gui.tabpage.impl;

import com.lantato.tvc.core.gui.tabpage.TabPageRenderContext;
import com.lantato.tvc.core.gui.tabpage.Tabs;
import com.lantato.tvc.core.html.io.HtmlWriter;
import com.lantato.tvc.core.util.UserAgentDetector;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

/**
 * Default implementation of {@link TabPageRenderContext}
 */
public class TabPageRenderContextImpl
	implements TabPageRenderContext {

	private final HttpServletRequest request;
	private final HtmlWriter writer;
	private final Tabs tabs;
	private final int index;
	private final String tabsId;

	/**
	 * Copies every value from an existing context, including its index, so the copy gets the same
	 * tabs ID.
	 */
	public TabPageRenderContextImpl(TabPageRenderContext context) {
		this(context.getRequest(), context.getHtmlWriter(), context.getTabs(), context.getTabsIndex());
	}

	/**
	 * Keeps the request and writer of the given context but points to a different tab group and
	 * index.
	 */
	public TabPageRenderContextImpl(TabPageRenderContext context, Tabs tabs, int index) {
		this(context.getRequest(), context.getHtmlWriter(), tabs, index);
	}

	public TabPageRenderContextImpl(HttpServletRequest request, HtmlWriter writer, Tabs tabs, int index) {
		this.request = request;
		this.writer = writer;
		this.tabs = tabs;
		this.index = index;
		// The index alone sets the element ID; for example, index 2 gives "tvcTabs2", so two
		// groups with the same index on one page share an ID.
		this.tabsId = "tvcTabs" + index;
	}

	@Override
	public Locale getLocale() {
		return request.getLocale();
	}

	@Override
	public HttpServletRequest getRequest() {
		return request;
	}

	@Override
	public UserAgentDetector getUserAgentDetector() {
		// A detector is looked up from the request on each call rather than stored.
		return UserAgentDetector.get(getRequest());
	}

	@Override
	public HtmlWriter getHtmlWriter() {
		return writer;
	}

	@Override
	public Tabs getTabs() {
		return tabs;
	}

	@Override
	public int getTabsIndex() {
		return index;
	}

	@Override
	public int getTabsHeight() {
		// Reads the height from the Tabs model on each call, so the tabs passed in must not be
		// null.
		return tabs.getHeight();
	}

	@Override
	public String getTabsId() {
		return tabsId;
	}
}
