package com.lantato.tvc.core.gui.tabpage.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lantato.tvc.core.FakeHttp;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.gui.tabpage.Tab;
import com.lantato.tvc.core.gui.tabpage.Tabs;
import com.lantato.tvc.core.util.junit.TxContextRunner;

import java.util.Iterator;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The tab page action builds one tab per command of a menu, with the request parameters passed on
 * to the tab pages, and selects the tab asked for; a sub-menu's tab opens the tabs of the sub-menu.
 */
@RunWith(TxContextRunner.class)
public class MenuBasedTabPageActionTest {

	private static final String MENU = "com/lantato/tvc/core/gui/tabpage/actions/PartTabs.xml";

	@Test
	public void buildsTabsFromTheCommandsOfAMenu() throws Exception {
		FakeHttp http = new FakeHttp().param("menu", MENU).param("targetPage", "/partTabs.jsp").param("selectedTab", "history");

		new MenuBasedTabPageAction().execute(TxManager.getLocalTxContext(), null, null, http.request(), null);

		Tabs tabs = (Tabs) http.attributes.get(MenuBasedTabPageAction.KEY);
		assertEquals(MENU, tabs.getId());
		// the command without href gives no tab
		assertEquals(2, tabs.getTabCount());
		Iterator<Tab> itr = tabs.getTabs();

		Tab details = itr.next();
		assertEquals("Details", details.getLabel());
		// "../" is taken off and the parameters other than menu and target page are added
		assertEquals("tvc-action/partDetails?selectedTab=history", details.getHref());
		assertTrue(details.isFixed());
		assertFalse(details.isSelected());
		assertEquals(Integer.valueOf(0), details.getInitialIndex());

		Tab history = itr.next();
		// no parameters are added to a script
		assertEquals("javascript:showHistory()", history.getHref());
		assertTrue(history.isSelected());
		assertEquals(Integer.valueOf(1), history.getInitialIndex());
	}

	@Test
	public void aSubMenuTabOpensTheTabsOfTheSubMenu() throws Exception {
		String menu = "com/lantato/tvc/core/gui/tabpage/actions/SubTabs.xml";
		Tab more = tabs(menu).getTabs().next();
		assertEquals("More", more.getLabel());
		assertTrue(more.getHref(), more.getHref().endsWith(
				"/tvc-action/menuBasedTabPage?menu=com%2Flantato%2Ftvc%2Fcore%2Fgui%2Ftabpage%2Factions%2FSubTabs.xml%2F0"));
		assertEquals("Theme", tabs(menu + "/0").getTabs().next().getLabel());
	}

	@Test
	public void aTargetPageInWebInfIsLeftForTheTabsOwnPage() throws Exception {
		FakeHttp http = new FakeHttp().param("menu", MENU).param("targetPage", "/WEB-INF/web.xml");
		assertNull(new MenuBasedTabPageAction().execute(TxManager.getLocalTxContext(), null, null, http.request(), http.response()));
		assertTrue(http.text().contains("Details"));
	}

	private static Tabs tabs(String menu) throws Exception {
		FakeHttp http = new FakeHttp().param("menu", menu).param("targetPage", "/partTabs.jsp");
		new MenuBasedTabPageAction().execute(TxManager.getLocalTxContext(), null, null, http.request(), null);
		return (Tabs) http.attributes.get(MenuBasedTabPageAction.KEY);
	}
}
