package com.lantato.tvc.core.gui.tabpage.taglib;

import com.lantato.tvc.core.gui.tabpage.Tab;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;
import javax.servlet.jsp.tagext.TryCatchFinally;

/**
 * <code>TabTag</code><BR>
 * <BR>
 * Renders the content of the body of this tag as an element of the parent tab element.<BR>
 * <BR>
 * Use {@link TabHrefTag}, {@link TabAltTag} and {@link TabLabelTag} to set the href, alt and caption of the tab.
 */
public class TabTag
	extends TagSupport
	implements TryCatchFinally {

	private static final long serialVersionUID = 1L;
	/**
	 * Page-scope key, so nested child tags reach the current Tab through getTab().
	 */
	private static final String TAB_KEY = "com.lantato.tvc.core.gui.tabpage.taglib#TAB";
	private String tabId;
	private boolean load = true;
	private boolean selected;
	private int index = -1;

	protected Tab getTab() {
		return (Tab) pageContext.getAttribute(TAB_KEY);
	}

	public void setLoad(boolean load) {
		this.load = load;
	}

	public boolean getLoad() {
		return load;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean getSelected() {
		return selected;
	}

	/**
	 * Returns the location (-1 == append to the end of the tabs list).
	 *
	 * @return the index
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * @param index
	 *            the index to set
	 */
	public void setIndex(int index) {
		this.index = index;
	}

	public void setTabId(String tabId) {
		this.tabId = tabId;
	}

	public String getTabId() {
		return tabId;
	}

	@Override
	public int doStartTag()
		throws JspException {
		// A new Tab per tag, created before the body so child property tags can fill it.
		pageContext.setAttribute(TAB_KEY, new Tab());
		return EVAL_BODY_INCLUDE;
	}

	@Override
	public int doEndTag()
		throws JspException {
		// Outside a TabsTag the tab is built but never added.
		TabsTag parent = (TabsTag) findAncestorWithClass(this, TabsTag.class);
		if (parent != null) {
			Tab t = getTab();
			t.setLoad(load);
			t.setSelected(selected);
			t.setId(tabId);
			// The tab id serves as both id and name.
			t.setName(tabId);
			if (index == -1) {
				// append it to the end of the list.
				parent.addTab(t);
			}
			else {
				parent.addTab(t, index);
			}
		}
		return EVAL_PAGE;
	}

	@Override
	public void doCatch(Throwable t)
		throws Throwable {
		throw t;
	}

	@Override
	public void doFinally() {
		// The tab id is not reset here, so a reused instance keeps its last tab id unless it is
		// set again.
		reset();
		// Removed so a later TabTag, or a stray property tag, cannot see this tab.
		pageContext.removeAttribute(TAB_KEY);
	}

	private void reset() {
		index = -1;
		selected = false;
		load = true;
	}
}
