package com.lantato.tvc.core.gui.common;

import com.lantato.tvc.core.TVCException;

/**
 * An object whose in-memory data can be refreshed on demand.
 */
public interface Reloadable extends GUIObject
{
    /**
     * Reloads data in memory if needed.
     */
    void reload() throws TVCException;
}
