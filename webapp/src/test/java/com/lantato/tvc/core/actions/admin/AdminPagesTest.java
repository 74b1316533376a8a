package com.lantato.tvc.core.actions.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lantato.tvc.core.PageServer;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The admin actions' pages show what the actions leave: messages, status tables and the client
 * API of the AJAX services the dialogs drive.
 */
public class AdminPagesTest {

	private static PageServer.Client c;

	@BeforeClass
	public static void login() throws Exception {
		c = PageServer.get().client();
		c.login("creator", "");
	}

	@Test
	public void aboutShowsTheVersionAndLicence() throws Exception {
		String page = c.get("/tvc-action/aboutTVC");
		assertEquals(page, 200, c.status);
		assertTrue(page, page.contains("Version : 2017.1.0"));
		assertTrue(page, page.contains("License : "));
	}

	@Test
	public void statusListsTheComponents() throws Exception {
		String page = c.get("/tvc-action/monitorStatus?mode=components");
		assertTrue(page, page.contains("TVC Core</a></td>"));
	}

	@Test
	public void mqlClientLoadsTheAjaxEngineAndTheServiceClient() throws Exception {
		String page = c.get("/tvc-action/mqlClient");
		assertTrue(page, page.contains("mql.execMql=function(a0,c){tvc.ajaxEngine.call(mql.URL,"));
		String src = page.replaceFirst("(?s).*<script type=\"text/javascript\" src=\"([^\"]*tvcAjaxEngine.js)\".*", "$1");
		assertTrue(c.get(src).contains("tvc.ajaxEngine = {"));
	}
}
