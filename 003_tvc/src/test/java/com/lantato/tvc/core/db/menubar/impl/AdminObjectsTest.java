/*
 * Checks admin objects that admin.mql creates in the database, inside the transaction
 * TxContextRunner opens, with admin-tidy.mql removing them afterwards. The tests read a menu and a
 * command through MxComponentLoaderImpl and run an inquiry. They also store and read a per-user
 * data object, switch the licence-audit setting on and off, and poll along a relationship for a
 * connected object.
 */
package com.lantato.tvc.core.db.menubar.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.lantato.tvc.core.TVCLA;
import com.lantato.tvc.core.db.MQLUtils;
import com.lantato.tvc.core.db.inquiry.DefaultInquiry;
import com.lantato.tvc.core.gui.menubar.impl.def.MenuDef;
import com.lantato.tvc.core.db.polling.MQLExpanderBasedPollStrategy;
import com.lantato.tvc.core.util.junit.InitScript;
import com.lantato.tvc.core.util.junit.TidyScript;
import com.lantato.tvc.core.util.junit.TxContextRunner;
import com.lantato.tvc.core.util.store.StandardSerializer;
import com.lantato.tvc.core.util.store.db.DataObjectStorageHandler;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Admin objects kept in the database: a menu and its commands read from their export, an inquiry
 * run with its argument, a user's data object, the licence-audit setting on the person, and the
 * poll of a job connected to a queue.
 */
@RunWith(TxContextRunner.class)
@InitScript("admin.mql")
@TidyScript("admin-tidy.mql")
public class AdminObjectsTest {

	@Test
	public void menuInquiryDataObjectAndSettings() throws Exception {
		MenuDef menu = new MxComponentLoaderImpl().getMenu("Adm Tabs");
		// The menu exported from the database is expected to have two child components and the
		// Registered setting Suite.
		assertEquals(2, menu.getChildComponentCount());
		assertEquals("Suite", menu.getSetting("Registered"));
		assertEquals(Arrays.asList("Employee"), new MxComponentLoaderImpl().getCommand("Adm Details").getAccessControlList());

		String ad1 = MQLUtils.mql("print bus \"Adm Part\" AD-1 A select id dump").trim();
		// The inquiry, run with a null argument, must find exactly the one object AD-1.
		assertEquals(Arrays.asList(ad1), Arrays.asList(new DefaultInquiry("Adm Parts").evaluateList(null).getObjectId()));

		// The value is stored under the user creator and read back through a new handler for the
		// same user; a different user reading the same name gets null.
		new DataObjectStorageHandler<Object>(StandardSerializer.getInstance(), "creator", "adm.history").store(Arrays.asList("list vault"));
		assertEquals(Arrays.asList("list vault"), new DataObjectStorageHandler<Object>(StandardSerializer.getInstance(), "creator", "adm.history").read());
		assertNull(new DataObjectStorageHandler<Object>(StandardSerializer.getInstance(), "alice", "adm.history").read());

		// Disabling in finally keeps the setting from carrying over into later tests, and after it
		// the enabled date reads back as null.
		TVCLA.enable();
		try {
			assertNotNull(TVCLA.getEnabledDate());
		} finally {
			TVCLA.disable();
		}
		assertNull(TVCLA.getEnabledDate());
	}

	@Test
	public void menuKeepsChildrenOfTheSameOrder() throws Exception {
		MxMenuDef menu = new MxMenuDef();
		// Two children given the same order are both kept, so the count of 2 shows neither
		// replaced the other.
		menu.addChildComponent(1, "Adm Details", true);
		menu.addChildComponent(1, "Adm History", true);
		assertEquals(2, menu.getChildComponentCount());
	}

	@Test
	public void pollFindsOneJob() throws Exception {
		String ad1 = MQLUtils.mql("print bus \"Adm Part\" AD-1 A select id dump").trim();
		// Starting from AD-1, the poll follows Adm Rel to objects of type Adm Part and answers the
		// name of the one it finds, AD-2.
		assertEquals("AD-2", new MQLExpanderBasedPollStrategy("Adm Part", "Adm Rel", null, "name", true).poll(ad1).getData());
	}
}
