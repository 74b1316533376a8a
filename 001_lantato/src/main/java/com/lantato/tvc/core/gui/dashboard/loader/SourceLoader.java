package com.lantato.tvc.core.gui.dashboard.loader;

import com.lantato.tvc.core.TVCException;

import java.util.Arrays;
import java.util.Collection;

/**
 * Uses the values of a given dashboard parameter to populate
 * business objects which participate in the dashboard.
 */
public class SourceLoader implements Loader {
    
    private final String parameter;
    
    public SourceLoader(String parameter) {
        this.parameter = parameter;
    }

    @Override
    public Collection<String> getIds(DashboardLoaderContext ctx) throws TVCException {
        String[] values = ctx.getDashboardContext().getParameterValues(parameter);
        // An absent parameter gives null, not an empty list, so callers must check for null.
        return values != null ? Arrays.asList(values) : null;
    }

}
