/*
 * Decides, per request, whether a request that names a business object should be forwarded
 * elsewhere instead of going down the filter chain. doFilter asks getForwardURL, which reads the
 * objectId or physicalId parameter, selects the object's ID inside a privileged transaction and
 * looks up an ObjectMapping in the namespace read at init. A mapping supplies its own forward
 * path; without one, the category top panel is used only when that fallback is enabled. Any blank
 * result, including a failed lookup, lets the request continue unchanged.
 */
package com.lantato.tvc.core.gui.category.filter;

import com.lantato.tvc.core.db.BusinessObjectUtils;
import com.lantato.tvc.core.db.select.Statement;
import com.lantato.tvc.core.db.transaction.TxAction;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.gui.category.ObjectMapping;
import com.lantato.tvc.core.gui.category.ObjectMappings;
import com.lantato.tvc.core.util.ActionUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.URLUtils;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.struts.action.ActionForward;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TVCCategoryFilter implements Filter {

	private static final String CATEGORY_NAMESPACE = "tvc.category.namespace";
	private static final String DEFAULT_PANEL_PARAM = "tvc.category.defaultPanel";
	private static final String SHOW_TVC_CATEGORY = "tvc.category.showTVCCategory";
	private static final String DEFAULT_PANEL = "tvc:toppanel:core:common/DefaultPanel.xml";
	private static final String PANEL_ACTION = "loadCategoryTopPanel";
	
	private static final Logger logger = Logger.getLogger(TVCCategoryFilter.class);
	
	private String categoryNamespace;
	/**
	 * Parsed by StringUtils.isTrue with false as the default, so a missing init parameter leaves
	 * the category fallback off.
	 */
	private boolean showTVCCategory;
	private String defaultPanel;
	
	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		categoryNamespace = filterConfig.getInitParameter(CATEGORY_NAMESPACE);
		showTVCCategory = StringUtils.isTrue(filterConfig.getInitParameter(SHOW_TVC_CATEGORY), false);
        String defaultPanel = filterConfig.getInitParameter(DEFAULT_PANEL_PARAM);
		// A blank or missing parameter falls back to DEFAULT_PANEL.
		if (StringUtils.isBlank(defaultPanel)) {
			defaultPanel = DEFAULT_PANEL;
		}
		this.defaultPanel = defaultPanel;
	}

	@Override
	public void destroy() {
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws ServletException, IOException {
		HttpServletRequest httpRequest = (HttpServletRequest) request;
		HttpServletResponse httpResponse = (HttpServletResponse) response;
		String url = getForwardURL(httpRequest, httpResponse);
		// Both null (no id parameter, or a failed lookup) and the empty string (no mapping and
		// fallback off) count as blank, so the chain runs on.
		if (StringUtils.isNotBlank(url)) {
			RequestDispatcher reqDes = httpRequest.getRequestDispatcher(url);
			reqDes.forward(httpRequest, response);
		}
		else {
			chain.doFilter(request, response);
		}
	}

	public String getForwardURL(final HttpServletRequest httpRequest, final HttpServletResponse httpResponse) {
		String objectId = httpRequest.getParameter("objectId");
		String physicalId = httpRequest.getParameter("physicalId");

		final String id;
		// objectId wins when both parameters are given; physicalId is used only when objectId is
		// blank.
		if (StringUtils.isNotBlank(objectId)) {
			id = objectId;
		} else if (StringUtils.isNotBlank(physicalId)) {
			id = physicalId;
		} else {
			return null;
		}
		try {
			return TxManager.doPrivileged(new TxAction<String>() {
				@Override
				public String run() throws Exception {
					// The id, from whichever parameter, is selected as the object ID, so the
					// mapping lookup and the objectId parameter added below both use that value.
					String oid = BusinessObjectUtils.select(id, Statement.ID);
					ObjectMapping menu = ObjectMappings.getInstance().find(oid, categoryNamespace);
					StringBuilder url = new StringBuilder();
					if (menu != null) {
						ActionForward actionForward = menu.process(httpRequest, httpResponse, oid);
						url.append(actionForward.getPath());
						URLUtils.addParam(url, "objectId", oid);
					}
                    else if(showTVCCategory){ // TVC Category
                        url.append(ActionUtils.getActionURL(PANEL_ACTION));
                        URLUtils.addParam(url, "objectId", oid);
                        URLUtils.addParam(url, "panel", defaultPanel);
                    }
					// Empty when neither branch applied, which doFilter treats as no forward.
					return url.toString();
				}
			});
		} catch (Exception e) {
			// Failures are logged and turned into null, so the request continues through the chain
			// instead of failing.
			logger.error("Unable to resolve forward url for object id: " + objectId, e);
			return null;
		}
	}
}
