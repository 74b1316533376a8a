/*
 * Three lifetimes a value can have: application, session or request.
 */
package com.lantato.tvc.core.xml.ajax;

public enum Scope {

	APPLICATION,
	
	SESSION,
	
	REQUEST
		
}
