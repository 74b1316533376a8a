/*
 * Lets a model type say whether it derives from a named parent.
 */
package com.lantato.tvc.core.db.model;

import com.lantato.tvc.core.TVCException;

public interface Deriveable {

    boolean isDerivedFrom(String parentName) throws TVCException;

}
