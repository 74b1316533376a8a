/*
 * Keeps a per-user stack of dashboards in the HTTP session, stored under a dashboard ID. The
 * static lookups take the ID from the "d" request parameter or attribute, or from a given string.
 * They reduce it to its root and fetch the view stored under that root's string form.
 * lookupDashboard then picks one stack entry by the ID's position, or the top. init builds a
 * context with a fresh ID and environment and binds the new view. push derives each new
 * dashboard's context from the current top dashboard, or from the view's own context when the
 * stack is empty.
 */
package com.lantato.tvc.core.gui.dashboard;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.util.RequestUtils;
import com.lantato.tvc.core.xml.ajax.AjaxEngine;
import com.lantato.tvc.log4j.Logger;

import java.text.ParseException;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.PageContext;

/**
 * A view of the dashboards that a user have pushed on a stack. Stored in the
 * user's session.
 */
public class DashboardView {

    private static final Logger logger = Logger
            .getLogger(DashboardView.class);

    /**
     * Used both as a request parameter name and a request attribute name; bind sets the attribute
     * so lookups later in the same request work without the parameter.
     */
    private static final String KEY = "d";

    // Retrieve by ID

    public static DashboardView lookup(String id) {
        // No request is tied to the current Ajax context, so there is no session to search.
        HttpServletRequest request = AjaxEngine.getAjaxContext().getRequest();
        if (request == null) {
            return null;
        }
        return lookup(request, parse(id));
    }

    public static DashboardView lookup(PageContext pageContext) {
        return lookup((HttpServletRequest) pageContext.getRequest());
    }

    public static DashboardView lookup(HttpServletRequest request) {
        return lookup(request, getDashboardID(request));
    }

    public static Dashboard lookupDashboard(HttpServletRequest request) {
        return lookupDashboard(request, getDashboardID(request));
    }

    /**
     * The parameter takes precedence over the attribute; with neither present the result is null,
     * and every lookup then returns null.
     */
    private static DashboardID getDashboardID(HttpServletRequest request) {
        String id = request.getParameter(KEY);
        if (id == null) {
            id = (String) request.getAttribute(KEY);
            if (id == null) {
                return null; // no id param
            }
        }
        return parse(id);
    }

    /**
     * A malformed ID is logged and becomes null, so callers treat it exactly like a missing ID.
     */
    private static DashboardID parse(String id) {
        try {
            return DashboardID.parse(id);
        } catch (ParseException e) {
            logger.warn("Could not parse dashboard id: " + id);
            return null;
        }
    }

    public static DashboardView lookup(HttpServletRequest request, DashboardID id) {
        if (id == null) {
            return null;
        }
        // Views are stored under the root ID, so an ID that also carries a stack position still
        // finds its view.
        id = id.root();
        Object o = request.getSession().getAttribute(id.toString());
        if (o instanceof DashboardView) {
            return (DashboardView) o;
        }
        return null;
    }

    public static Dashboard lookupDashboard(HttpServletRequest request, String id) {
        return lookupDashboard(request, parse(id));
    }

    public static Dashboard lookupDashboard(HttpServletRequest request, DashboardID id) {
        DashboardView view = lookup(request, id);
        if (view == null) {
            return null;
        }

        // Positions are 1-based, so position 2 returns index 1, the second dashboard pushed. Zero
        // or a negative value means the top of the stack; id is non-null here because lookup
        // returned a view.
        int position = id.getPosition();
        if (position > 0) {
            return view.get(position - 1);
        } else {
            return view.peek();
        }
    }

    // Create

    public static void init(HttpServletRequest request,
            HttpServletResponse response) {
        // create the corresponding global context
        DashboardID id = DashboardID.create();
        // The view is not returned: callers reach it through the session attribute and request
        // attribute that bind sets.
        Environment env = RequestUtils.newEnv(request, response);
        DashboardView view = new DashboardView(new DashboardContext(id, env));
        view.bind(request);
    }

    // The Dashboard view

    private final LinkedList<Dashboard> dashboards = new LinkedList<Dashboard>();

    /**
     * Returns the internal list itself, ordered from the first pushed dashboard to the top.
     */
    public Collection<Dashboard> getDashboards() {
        return dashboards;
    }

    private final DashboardContext context;

    private DashboardView(DashboardContext context) {
        if (context == null){
            throw new NullPointerException();
        }
        this.context = context;
    }

    public String getID() {
        return context.getID();
    }

    public DashboardContext getContext() {
        return context;
    }

    /**
     * lookup reads the session attribute named by the root ID's string form, so finding this view
     * again depends on getID() producing that same string.
     */
    public void bind(HttpServletRequest request) {
        HttpSession session = request.getSession();
        session.setAttribute(getID(), this);
        request.setAttribute(KEY, getID());
    }

    /**
     * The last list element is the top of the stack; an empty stack yields null.
     */
    public synchronized Dashboard peek() {
        if (dashboards.isEmpty()) {
            return null;
        } else {
            return dashboards.getLast();
        }
    }

    /**
     * Unlike lookupDashboard, this takes a 0-based index; an out-of-range index returns null
     * instead of throwing.
     */
    public synchronized Dashboard get(int position) {
        if (position >= 0 && position < dashboards.size()) {
            return dashboards.get(position);
        }
        return null;
    }

    public Dashboard push(String config) throws TVCException {
        return push(config, null);
    }

    public synchronized Dashboard push(String config,
            Map<String, String[]> parameters) throws TVCException {
        DashboardContext c = null;
        boolean isSubContext = false;
        // When the stack is non-empty the new context is marked as a sub-context, even if the
        // top's context was null and the view's own context is used instead.
        Dashboard current = peek();
        if (current != null) {
            c = current.getContext();
            isSubContext = true;
        }
        if (c == null) {
            c = getContext();
        }
        // parameters may be null, as when called through push(config).
        c = c.subContext(parameters);
        c.setIsSubcontext(isSubContext);
        // The dashboard is created before it is added, so if the factory throws, the stack is left
        // unchanged.
        Dashboard last = DashboardFactory.getInstance().create(config, c);
        dashboards.add(last);
        return last;
    }

    /**
     * Popping an empty stack does nothing.
     */
    public synchronized void pop() {
        if (!dashboards.isEmpty()) {
            dashboards.removeLast();
        }
    }

    public int size() {
        return dashboards.size();
    }

    public synchronized void clear() {
        dashboards.clear();
    }
}
