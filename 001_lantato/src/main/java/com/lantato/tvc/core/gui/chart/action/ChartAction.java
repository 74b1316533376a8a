package com.lantato.tvc.core.gui.chart.action;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.actions.NewTxAction;
import com.lantato.tvc.core.db.transaction.TxContext;
import com.lantato.tvc.core.gui.chart.ChartProvider;
import com.lantato.tvc.core.gui.chart.config.ChartConfigDef;
import com.lantato.tvc.core.gui.chart.config.ChartConfigFactory;
import com.lantato.tvc.core.gui.chart.config.XMLChartConfigLoader;
import com.lantato.tvc.core.util.RequestUtils;
import com.lantato.tvc.core.util.SessionUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.userdata.RequestBasedUserData;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.struts.action.ActionForm;
import com.lantato.tvc.struts.action.ActionForward;
import com.lantato.tvc.struts.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Loads a chart config, creates its provider and stores it in the session under a generated key,
 * then forwards to the view that triggers rendering.
 */
public class ChartAction extends NewTxAction {

    /**
     * Logs under the loader class name, so debug output for binding appears under that logger's
     * category.
     */
    private static final Logger logger = Logger.getLogger(XMLChartConfigLoader.class);

    public static final String CHART_NAME_KEY = "chartDefKeyName";
    public static final String CHART_CONFIG_PARAM = "chartConfig";
    public static final String SHOW_TITLE_PARAM = "showTitle";

    @Override
    public ActionForward execute(final TxContext txc, final ActionMapping mapping, final ActionForm form, final HttpServletRequest req, final HttpServletResponse resp) throws Exception {
        final String chartConfigName = getChartConfigurationName(req);

        if (StringUtils.isOnlyWhitespaceOrEmpty(chartConfigName)) {
            throw new TVCException("Missing parameter:" + CHART_CONFIG_PARAM);
        }

        final ChartConfigDef def = ChartConfigFactory.getInstance().loadChartConfig(chartConfigName, RequestUtils.newEnv(req));
        // Subclasses may override the provider factory, e.g. to chart an existing table bean.
        final ChartProvider provider = getChartProvider(req, def);

        if (provider == null) {
            throw new TVCException("Could not create any " + ChartProvider.class.getSimpleName() + "??");
        }

        // Binding puts the session key in the request attribute CHART_NAME_KEY for the view, which
        // must pass it back as a request parameter of the same name.
        bind(req, provider);

        return findForwardOrTargetPage(req, mapping, "view");
    }

    protected ChartProvider getChartProvider(final HttpServletRequest req, final ChartConfigDef def) throws TVCException {
        return def.createChartProvider(new RequestBasedUserData(req, getServlet().getServletContext()));
    }

    /**
     * Returns the chart provider handling the chart configuration that is
     * current for the request.
     *
     * @param req The request handling the renderer process.
     * @return The chart provider, or <code>null</code> if none exist.
     */
    public static ChartProvider getChartProvider(final HttpServletRequest req) {
        // Reads the key from a request parameter, unlike getCurrentChartKey which reads a request
        // attribute set by bind().
        return getChartProvider(req, req.getParameter(CHART_NAME_KEY));
    }

    /**
     * Returns the chart provider stored in the session with the specified key.
     *
     * @param request The http servlet request to get the chart provider from
     * @param key The session key.
     * 
     * @return The stored chart provider, or <code>null</code> if the key is <code>null</code>.
     */
    public static ChartProvider getChartProvider(final HttpServletRequest request, final String key) {
        if (key == null) {
            return null;
        }
        return SessionUtils.getAttribute(request.getSession(), key, ChartProvider.class);
    }

    /**
     * Returns the name of the current chart configuration if it
     * exists in the request context. The default implementation
     * will get the name by looking at a request parameter name
     * <code>chartConfig</code>.
     *
     * @param req The request to get that name from.
     * @return The name of the chart configuration, or <code>null</code> if none
     * exists.
     */
    protected String getChartConfigurationName(final HttpServletRequest req) {
        return req.getParameter(CHART_CONFIG_PARAM);
    }

    /**
     * Returns the key used to identify the current chart definition.
     *
     * @param req The request to get that key relative to.
     * @return The chart key or <code>null</code> if none found.
     */
    public static String getCurrentChartKey(final HttpServletRequest req) {
        return (String)req.getAttribute(CHART_NAME_KEY);
    }

    /**
     * Returns the key that was stored as both the session attribute name and the request
     * attribute.
     */
    private static String bind(final HttpServletRequest request, final ChartProvider provider) {
        final HttpSession session = request.getSession();

        final String key;
        // Synchronizing on the session keeps key generation and binding atomic across concurrent
        // requests in one session.
        synchronized (session) {
            key = "cd-" + SessionUtils.getGeneratedKey(session);
            if (logger.isDebugEnabled()) {
                logger.debug("Binding chart definition to the session [key=" + key + "]");
            }

            session.setAttribute(key, provider);
            request.setAttribute(CHART_NAME_KEY, key);
        }
        return key;
    }

}
