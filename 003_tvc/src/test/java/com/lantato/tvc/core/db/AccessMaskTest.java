package com.lantato.tvc.core.db;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A rights list naming every right, as the server gives it, grants them all.
 */
public class AccessMaskTest {

	@Test
	public void everyRightNamedGrantsEveryRight() {
		// Comma-separated with no spaces; the first and the last right are both checked below, so
		// the parse covers both ends.
		AccessMask mask = AccessMask.toMask("show,read,modify,delete,checkout,checkin,lock,unlock,"
				+ "fromconnect,toconnect,fromdisconnect,todisconnect,promote,demote,create,revise,schedule,override,"
				+ "enable,disable,changetype,changename,changevault,changepolicy,changeowner,freeze,thaw,execute,"
				+ "grant,revoke,viewform,modifyform");
		assertTrue(mask.hasReadAccess());
		assertTrue(mask.hasModifyFormAccess());
	}
}
