/*
 * Checked exception for an object that cannot take part in CDM versioning.
 */
package com.lantato.tvc.core.db.aef.cdm;

public class ObjectIsNotVersionable extends Exception {

    private static final long serialVersionUID = 1L;

}
