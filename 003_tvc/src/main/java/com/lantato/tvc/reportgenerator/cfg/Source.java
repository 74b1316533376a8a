/*
 * Supplies configuration properties as a string map and tells whether they changed since loading.
 */
package com.lantato.tvc.reportgenerator.cfg;

import com.lantato.tvc.core.TVCException;

import java.util.Map;

public interface Source {

    public boolean isModified() throws TVCException;

    public Map<String, String> getProperties() throws TVCException;
}
