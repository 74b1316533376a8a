/*
 * Checked, message-less exception that CDMObject throws when CDM is unavailable, or when createNew
 * is given a non-versionable type.
 */
package com.lantato.tvc.core.db.aef.cdm;

public class CDMNotSupported extends Exception {

	private static final long serialVersionUID = 1L;

}
