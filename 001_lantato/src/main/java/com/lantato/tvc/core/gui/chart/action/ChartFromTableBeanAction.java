/*
 * Replaces the base action's provider creation, so that the chart renders a table bean already
 * stored in the session instead of loading data. The session key is taken from the "object"
 * request parameter, falling back to "originObject". The bean found there is wrapped in a
 * TableBeanChartProvider, and ChartAction.execute then binds that provider to the session as
 * usual.
 */
package com.lantato.tvc.core.gui.chart.action;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.gui.chart.ChartProvider;
import com.lantato.tvc.core.gui.chart.TableBeanChartProvider;
import com.lantato.tvc.core.gui.chart.config.ChartConfigDef;
import com.lantato.tvc.core.table.TableBean;
import com.lantato.tvc.core.util.RequestUtils;
import com.lantato.tvc.core.util.SessionUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.userdata.RequestBasedUserData;

import javax.servlet.http.HttpServletRequest;

/**
 * An action to create a chart based on a TableBean.
 *
 * Intended to be used in conjunction with actions such as 
 * {@link ChartRenderAction}.
 *
 *
 */
public class ChartFromTableBeanAction extends ChartAction {

    @Override
    protected ChartProvider getChartProvider(final HttpServletRequest req, final ChartConfigDef def) throws TVCException {
        String tableName = RequestUtils.getParameter(req, "object");
        if (StringUtils.isOnlyWhitespaceOrEmpty(tableName)) {
            tableName = RequestUtils.getParameter(req, "originObject");
            if (StringUtils.isOnlyWhitespaceOrEmpty(tableName)) {
                throw new TVCException("Request is not correct!");
            }
        }
        // If no bean is found under the key, the request fails instead of rendering an empty
        // chart.
        final TableBean<?> table = SessionUtils.getAttribute(req.getSession(), tableName, TableBean.class);

        if (table == null) {
            throw new TVCException("The table is no longer available in the session!");
        }

        //Create table based chart provider
        final ChartProvider prov = new TableBeanChartProvider(table);
        // The constructor takes only the table, yet DefaultChartProvider reads user data and
        // config when it builds the chart definition, so both must be set here.
        prov.setUserData(new RequestBasedUserData(req, getServlet().getServletContext()));
        prov.setChartConfig(def);
        return prov;
    }

}
