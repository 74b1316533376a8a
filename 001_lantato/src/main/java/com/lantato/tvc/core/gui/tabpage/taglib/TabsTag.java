package com.lantato.tvc.core.gui.tabpage.taglib;

import com.lantato.tvc.core.db.aef.AEFUtils;
import com.lantato.tvc.core.gui.tabpage.Tab;
import com.lantato.tvc.core.gui.tabpage.TabTracker;
import com.lantato.tvc.core.gui.tabpage.Tabs;
import com.lantato.tvc.core.gui.tabpage.TabsPageRenderer;
import com.lantato.tvc.core.gui.tabpage.actions.MenuBasedTabPageAction;
import com.lantato.tvc.core.html.io.HtmlWriterFactory;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;
import javax.servlet.jsp.tagext.TryCatchFinally;

/**
 * <code>TabsTag</code><BR>
 * <BR>
 * Collects the {@link TabTag} children and renders them as tabs. Requires a
 * {@link WriteHeaderResourcesTag} earlier on the page.<BR>
 * <BR>
 * The following attributes are supported: <BR>
 * <UL>
 * <LI> tabsId The ID of the tabs. Used to restore the visibility, selection
 * and order of the tabs stored for the user.</LI>
 * <LI> height</LI>
 * <LI> tabs</LI>
 * </UL>
 */
public class TabsTag
	extends TagSupport
	implements TryCatchFinally {

	private static final long serialVersionUID = 1L;
	/**
	 * Page-scope counter giving each TabsTag on the page its own index.
	 */
	private static final String COUNTER_KEY = "com.lantato.tvc.core.gui.tabpage.taglib#COUNTER";

	private Tabs tabs;

	/**
	 * Created lazily so attribute setters called before setTabs apply to a fresh Tabs.
	 */
	private Tabs get() {
		if (tabs == null) {
			tabs = new Tabs();
		}
		return tabs;
	}

	/**
	 * Sets the tab-id (name) of the tabs.
	 *
	 * @param id
	 */
	public void setTabsId(String id) {
		get().setId(id);
	}

	/**
	 * @see #setTabsId(String)
	 */
	public String getTabsId() {
		return get().getId();
	}

	/**
	 * @param height
	 *            the height to set
	 */
	public void setHeight(int height) {
		get().setHeight(height);
	}

	/**
	 * @return the height
	 */
	public int getHeight() {
		return get().getHeight();
	}

	/**
	 * @return the tabs
	 */
	public Tabs getTabs() {
		return get();
	}

	/**
	 * @param tabs
	 *            the tabs to set
	 */
	public void setTabs(Tabs tabs) {
		// Replaces any Tabs that tabsId or height setters created earlier; attribute order
		// matters.
		this.tabs = tabs;
	}

	protected void addTab(Tab tab) {
		get().addTab(tab);
	}

	protected void addTab(Tab tab, int index) {
		get().addTab(tab, index);
	}

	@Override
	public int doStartTag()
		throws JspException {
		// count the tabs tags on this page
		Integer i = (Integer) pageContext.getAttribute(COUNTER_KEY);
		// The first tag gets 0 and later ones 1, 2, and so on; doEndTag reads the counter back, so
		// tags nested in the body change it.
		if (i == null) {
			i = 0;
		}
		else {
			i = i + 1;
		}
		pageContext.setAttribute(COUNTER_KEY, i);
		return EVAL_BODY_INCLUDE;
	}

	@Override
	public int doEndTag()
		throws JspException {
		// Fails the page unless WriteHeaderResourcesTag already ran earlier on this page.
		if (!WriteHeaderResourcesTag.isResourcesAdded(pageContext)) {
			throw new JspException(
					"The header resources have not been added!\nPlease add a <tabpage:headerResources/> tag inside\nthe <HEAD> tags of your page.");
		}
		Integer i = (Integer) pageContext.getAttribute(COUNTER_KEY);

		Tabs tabs = get();
		String tabsId = getTabsId();
		// Without a tabs id no stored user state is applied and tabs render as declared.
		if (tabsId != null) {
			TabTracker tt = TabTracker.getInstance(AEFUtils.getUser(pageContext.getSession()));
			for (Iterator<Tab> itr = tabs.getTabs(); itr.hasNext();) {
				Tab tab = itr.next();
				String tabId = tab.getId();
				tab.setVisible(tt.isVisible(tabsId, tabId));
				// A hidden tab keeps its declared selected flag; only visible ones take the stored
				// selection.
				if (tab.isVisible()) {
					tab.setSelected(tt.isSelected(tabsId, tabId));
				}
			}
			// Reorders after visibility and selection are applied.
			MenuBasedTabPageAction.reorder(tabs, tt);
		}
		TabsPageRenderer.getInstance().renderTabs((HttpServletRequest) pageContext.getRequest(),
			HtmlWriterFactory.newWriter(pageContext.getOut()), tabs, i == null ? 0 : i);
		return EVAL_PAGE;
	}

	@Override
	public void doCatch(Throwable t)
		throws Throwable {
		throw t;
	}

	@Override
	public void doFinally() {
		// Cleared so a pooled instance starts with a new Tabs.
		tabs = null;
	}
}
