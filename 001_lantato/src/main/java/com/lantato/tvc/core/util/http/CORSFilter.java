package com.lantato.tvc.core.util.http;

import com.lantato.tvc.core.util.StringUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Filter used to add headers needed to support CORS.
 */
public class CORSFilter implements Filter {

	/** The origins, listed in the init parameter Access-Control-Allow-Origin, that may call with the user's credentials; none by default. */
	private Collection<String> allowedOrigins;

	/**
	 * Reads the allowed origins.
	 */
	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		allowedOrigins = Arrays.asList(StringUtils.split(StringUtils.emptyIfNull(filterConfig.getInitParameter("Access-Control-Allow-Origin")), ", "));
	}

	/**
	 * Noop.
	 */
	@Override
	public void destroy() {
	}

	/**
	 * Adds extra headers needed to support Cross Domain Requests from the allowed origins.
	 */
	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		if (request instanceof HttpServletRequest & response instanceof HttpServletResponse) {
			final HttpServletRequest req = (HttpServletRequest)request;
			final HttpServletResponse resp = (HttpServletResponse)response;

			final String origin = req.getHeader("Origin");
			if (origin != null && allowedOrigins.contains(origin)) {
				resp.addHeader("Access-Control-Allow-Origin", origin);
				resp.addHeader("Access-Control-Allow-Credentials", "true");
				resp.addHeader("Access-Control-Allow-Methods", "POST,GET,OPTIONS");
				resp.addHeader("Access-Control-Allow-Headers", "x-MxEncoding");

				// Handle pre-flight requests with an empty response.
				if ("OPTIONS".equals(req.getMethod())) {
					final String accessControlRequestMethod = req.getHeader("Access-Control-Request-Method");
					if (accessControlRequestMethod != null && !accessControlRequestMethod.isEmpty()) {
						resp.setStatus(HttpServletResponse.SC_OK);
						resp.setContentLength(0);
						return;
					}
				}
			}

			// Continue filtering
			chain.doFilter(req, resp);
		}
	}
}
