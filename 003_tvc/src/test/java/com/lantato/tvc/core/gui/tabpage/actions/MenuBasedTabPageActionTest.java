package com.lantato.tvc.core.gui.tabpage.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.gui.tabpage.Tab;
import com.lantato.tvc.core.gui.tabpage.Tabs;
import com.lantato.tvc.core.util.junit.TxContextRunner;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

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
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("menu", MENU);
		params.put("targetPage", "/partTabs.jsp");
		params.put("selectedTab", "history");
		Map<String, Object> attributes = new HashMap<String, Object>();

		new MenuBasedTabPageAction().execute(TxManager.getLocalTxContext(), null, null, request(params, attributes), null);

		Tabs tabs = (Tabs) attributes.get(MenuBasedTabPageAction.KEY);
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

	private static Tabs tabs(String menu) throws Exception {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("menu", menu);
		params.put("targetPage", "/partTabs.jsp");
		Map<String, Object> attributes = new HashMap<String, Object>();
		new MenuBasedTabPageAction().execute(TxManager.getLocalTxContext(), null, null, request(params, attributes), null);
		return (Tabs) attributes.get(MenuBasedTabPageAction.KEY);
	}

	/**
	 * A request holding the given parameters and attributes, in an empty session; other calls
	 * answer null, false, 0 or nothing.
	 */
	private static HttpServletRequest request(Map<String, String> params, Map<String, Object> attributes) {
		HttpSession session = fake(HttpSession.class, null, new HashMap<String, Object>(), null);
		return fake(HttpServletRequest.class, params, attributes, session);
	}

	private static <T> T fake(Class<T> type, final Map<String, String> params, final Map<String, Object> attributes,
			final HttpSession session) {
		return type.cast(Proxy.newProxyInstance(MenuBasedTabPageActionTest.class.getClassLoader(),
				new Class<?>[] {type}, new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) {
						String name = method.getName();
						if (name.equals("getParameter")) {
							return params.get(args[0]);
						} else if (name.equals("getParameterValues")) {
							String value = params.get(args[0]);
							return value == null ? null : new String[] {value};
						} else if (name.equals("getParameterNames")) {
							return Collections.enumeration(params.keySet());
						} else if (name.equals("getAttribute")) {
							return attributes.get(args[0]);
						} else if (name.equals("setAttribute")) {
							attributes.put((String) args[0], args[1]);
							return null;
						} else if (name.equals("getSession")) {
							return session;
						} else if (name.equals("getLocale")) {
							return Locale.ENGLISH;
						} else if (name.equals("getContextPath")) {
							return "/tvc";
						}
						Class<?> type = method.getReturnType();
						if (type == boolean.class) {
							return false;
						} else if (type == int.class || type == long.class) {
							return type == int.class ? (Object) 0 : (Object) 0L;
						} else if (type == Enumeration.class) {
							return Collections.enumeration(Collections.emptyList());
						}
						return null;
					}
				}));
	}
}
