/*
 * Carries the state a dashboard is built and rendered with: its DashboardID, the underlying
 * Environment and a mutable map of multi-valued parameters. Reads check the parameter map first
 * and fall back to the environment. subContext derives a child with a pushed ID that shares the
 * environment and starts from a copy of the given parameters.
 */
package com.lantato.tvc.core.gui.dashboard;

import com.lantato.tvc.core.db.aef.env.Environment;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DashboardContext {

    private final DashboardID dashboardId;
    private final Environment environment;
    /**
     * When true, missing "relId" and "objectId" values are not taken from the environment, so such
     * a context sees only the IDs it was given.
     */
    private boolean isSubcontext = false;

    public void setIsSubcontext(boolean isSubcontext) {
        this.isSubcontext = isSubcontext;
    }
    private final Map<String, String[]> parameters = new HashMap<String, String[]>();

    public DashboardContext(DashboardID dashboardId, Environment environment) {
        if (dashboardId == null) {
            throw new NullPointerException();
        }
        if (environment == null) {
            throw new NullPointerException();
        }
        this.dashboardId = dashboardId;
        this.environment = environment;
    }

    public DashboardID getDashboardID() {
        return dashboardId;
    }

    public String getID() {
        return getDashboardID().toString();
    }

    /**
     * Returns a copy of the environment in this context
     */
    public Environment asEnvironment() {
        // Each parameter is added under its name with only its first value, on top of a new
        // Environment made from this one.
        Environment env = new Environment(this.environment);
        for (String name : this.parameters.keySet()) {
            env.put(name, getParameter(name));
        }
        return env;
    }

    public String getObjectId() {
        return getParameter("objectId");
    }

    public String[] getObjectIds() {
        return getParameterValues("objectId");
    }

    public String getRelationshipId() {
        return getParameter("relId");
    }

    public String[] getRelationshipIds() {
        return getParameterValues("relId");
    }

    /**
     * A parameter that is absent or has an empty array falls back to the environment's string
     * value, wrapped in a one-element array; the result can still be null or empty when neither
     * source has a value.
     */
    public String[] getParameterValues(String name) {
        String[] values = parameters.get(name);
        if ((values == null || values.length == 0)
                && !(isSubcontext && (name.equals("relId") || name.equals("objectId")))) {
            String value = environment.getString(name);
            if (value != null) {
                return new String[]{value};
            }
        }
        return values;
    }

    public String getParameter(String name) {
        String[] values = getParameterValues(name);
        if (values == null || values.length == 0) {
            return null;
        }
        return values[0];
    }

    public DashboardContext subContext(Map<String, String[]> parameters) {
        // The child keeps the number and timestamp, with position one higher, and copies the
        // entries into its own map, so later changes to the passed map do not reach it.
        DashboardContext c = new DashboardContext(dashboardId.push(), environment);
        if (parameters != null) {
            c.parameters.putAll(parameters);
        }
        return c;
    }

    public Locale getLocale() {
        return environment.getLocale();
    }

    /**
     * Returns the parameters in this context. Changing the map will
     * also permanently change this context.
     */
    public Map<String, String[]> getParameters() {
        return this.parameters;
    }
}
