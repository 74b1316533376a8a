package com.lantato.tvc.core.db.access;

import com.lantato.tvc.core.db.jpo.JPOName;

import java.util.List;

/**
 * Describes the access restrictions of an item: access mask, access
 * expression, access program and access control list.
 */
public interface AccessControllable {
	
	/**
	 * Null or empty means no mask restriction when checked by AccessController.
	 */
	String[] getAccessMask();
	
	String getAccessExpression();
	
	JPOName getAccessProgram();

	/**
	 * Names of users, groups or roles; null or empty places no restriction.
	 */
	List<String> getAccessControlList();

}
