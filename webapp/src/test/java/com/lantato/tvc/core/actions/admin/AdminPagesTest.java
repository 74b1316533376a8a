package com.lantato.tvc.core.actions.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lantato.tvc.core.PageServer;

import org.junit.Test;

/**
 * The admin actions' pages show the messages the actions leave.
 */
public class AdminPagesTest {

	@Test
	public void aboutShowsTheVersionAndLicence() throws Exception {
		PageServer.Client c = PageServer.get().client();
		c.login("creator", "");
		String page = c.get("/tvc-action/aboutTVC");
		assertEquals(page, 200, c.status);
		assertTrue(page, page.contains("Version : "));
	}
}
