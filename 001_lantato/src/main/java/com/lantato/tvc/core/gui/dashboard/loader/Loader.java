package com.lantato.tvc.core.gui.dashboard.loader;

import com.lantato.tvc.core.TVCException;

import java.util.Collection;

/**
 * Provides a method to identify the associated business objects for charting
 * a dashboard.
 * <p/>
 * One such identifier might be to execute a saved inquiry, or a JPO
 * method, or read request parameters.
 * 
 */
public interface Loader {

    /**
     * Returns all relevant identifiers of the current dashboard context.
     * 
     * @param ctx Context that provides information about the dashboard context
     *   in which this loader is used.
     * @return The identifiers to be used.
     * @throws TVCException If an error occurred.
     */
    Collection<String> getIds(DashboardLoaderContext ctx) throws TVCException;

}
