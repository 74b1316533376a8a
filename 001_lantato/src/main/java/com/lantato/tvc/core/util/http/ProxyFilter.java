package com.lantato.tvc.core.util.http;

import com.lantato.tvc.core.util.StringUtils;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * A {@code Filter} that overrides the scheme, server name and port of requests with configured values, for use behind
 * a proxy.
 * <p>
 * Sample filter config:
 * 
 * <pre>
 * &lt;filter&gt;
 * 	&lt;display-name&gt;Internal Proxy&lt;/display-name&gt;
 * 	&lt;filter-name&gt;proxy&lt;/filter-name&gt;
 * 	&lt;filter-class&gt;com.lantato.tvc.core.util.http.ProxyFilter&lt;/filter-class&gt;
 * 	&lt;init-param&gt;
 * 		&lt;param-name&gt;scheme&lt;/param-name&gt;
 * 		&lt;param-value&gt;https&lt;/param-value&gt;
 * 	&lt;/init-param&gt;
 * 	&lt;init-param&gt;
 * 		&lt;param-name&gt;hostname&lt;/param-name&gt;
 * 		&lt;param-value&gt;proxy.example&lt;/param-value&gt;
 * 	&lt;/init-param&gt;
 * 	&lt;init-param&gt;
 * 		&lt;param-name&gt;port&lt;/param-name&gt;
 * 		&lt;param-value&gt;443&lt;/param-value&gt;
 * 	&lt;/init-param&gt;
 * &lt;/filter&gt;
 * 
 * &lt;filter-mapping&gt;
 * 	&lt;filter-name&gt;proxy&lt;/filter-name&gt;
 * 	&lt;url-pattern&gt;/*&lt;/url-pattern&gt;
 * &lt;/filter-mapping&gt;
 * </pre>
 */
public class ProxyFilter implements Filter {

	/**
	 * These fields are static, so every instance of this filter and every wrapped request read
	 * whatever the most recent init call stored.
	 */
	private static String serverName;
	private static String scheme;
	private static int serverPort;
	private static boolean secure;

	/**
	 * Initializes parameters
	 * 
	 * @param filterConfig
	 * @throws ServletException
	 */
	public void init(FilterConfig filterConfig) throws ServletException {
		// Empty or missing parameters become null, so the getters fall through to the wrapped
		// request's own values. For the port, -1 is the fallback when the value is missing or
		// can't be parsed.
		scheme = StringUtils.nullIfEmpty(filterConfig.getInitParameter("scheme"));
		serverName = StringUtils.nullIfEmpty(filterConfig.getInitParameter("hostname"));
		serverPort = StringUtils.parseInt(filterConfig.getInitParameter("port"), -1);

		// The comparison ignores case here, so "HTTPS" marks requests secure.
		secure = "https".equalsIgnoreCase(scheme);
	}

	/**
	 * Destroys filter.
	 */
	public void destroy() {
	}

	/**
	 * Wrap the request and filter to fit the proxy situation
	 * 
	 * @param request
	 * @param response
	 * @param chain
	 * @throws IOException
	 * @throws ServletException
	 */
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		ServletRequest toUse = request;
		if (request instanceof HttpServletRequest) {
			toUse = new WrappedRequest((HttpServletRequest)request);
		}
		chain.doFilter(toUse, response);
	}

	private static final class WrappedRequest extends HttpServletRequestWrapper {

		private WrappedRequest(HttpServletRequest request) {
			super(request);
		}

		@Override
		public String getScheme() {
			return scheme != null ? scheme : super.getScheme();
		}

		@Override
		public String getServerName() {
			return serverName != null ? serverName : super.getServerName();
		}

		@Override
		public int getServerPort() {
			// A configured value of 0 or below keeps the request's own port.
			return serverPort > 0 ? serverPort : super.getServerPort();
		}

		@Override
		public boolean isSecure() {
			// The configured flag applies only when a scheme was configured. Otherwise the
			// request's own isSecure is kept, even if a hostname or port was set.
			return scheme != null ? secure : super.isSecure();
		}
	}
}
