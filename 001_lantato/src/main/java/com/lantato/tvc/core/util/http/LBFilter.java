package com.lantato.tvc.core.util.http;

import com.lantato.tvc.commons.lang.StringUtils;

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
 * A servlet filter that resolves server name, port and scheme from http headers for the request. This is handy when load
 * balancers add header information to the request or when http is redirected to https AJP.
 * <p>
 * The filter can be customized by providing different http headers to extract the information from by using the
 * initialization parameters:
 * <ul>
 * <li><b>host</b> - http request header name, or <b>static:</b> followed by constant value. Default value is
 * <b>X-Forwarded-Host</b></li>
 * <li><b>port</b> - http request header name, or <b>static:</b> followed by constant value. Default value is
 * <b>X-Forwarded-Port</b></li>
 * <li><b>scheme</b> - http request header name, or <b>static:</b> followed by constant value. Default value is
 * <b>X-Forwarded-Proto</b></li>
 * </ul>
 * The value of <b>host</b> can contain port information, which is used when the <b>port</b> value can not be resolved.
 * <p>
 * In case a value can not be resolved from the request header, the static value is used, and if there is none, the value
 * of the original request is used.
 * <p>
 * <pre>
 * &lt;filter&gt;
 * 	&lt;filter-name&gt;filter&lt;/filter-name&gt;
 * 	&lt;filter-class&gt;com.lantato.tvc.core.util.http.LBFilter&lt;/filter-class&gt;
 * 	&lt;init-param&gt;
 * 		&lt;param-name&gt;host&lt;/param-name&gt;
 * 		&lt;param-value&gt;X-Forwarded-Host&lt;/param-value&gt;
 * 	&lt;/init-param&gt;
 * 	&lt;init-param&gt;
 * 		&lt;param-name&gt;port&lt;/param-name&gt;
 * 		&lt;param-value&gt;static:80&lt;/param-value&gt;
 * 	&lt;/init-param&gt;
 * 	&lt;init-param&gt;
 * 		&lt;param-name&gt;scheme&lt;/param-name&gt;
 * 		&lt;param-value&gt;X-Forwarded-Proto&lt;/param-value&gt;
 * 	&lt;/init-param&gt;
 * &lt;/filter&gt;
 * &lt;filter-mapping&gt;
 * 	&lt;filter-name&gt;filter&lt;/filter-name&gt;
 * 	&lt;url-pattern&gt;/*&lt;/url-pattern&gt;
 * &lt;/filter-mapping&gt;
 * </pre>
 */
public class LBFilter implements Filter {

	private static final String STATIC_VALUE_PREFIX = "static:";

	// The name of the headers to read AND/OR override value to use.
	private Resolver host;
	private Resolver port;
	private Resolver scheme;

	/**
	 * Initializes filter.
	 * 
	 * @param filterConfig
	 * @throws ServletException
	 */
	public void init(FilterConfig filterConfig) throws ServletException {
		host = create(filterConfig, "host", "X-Forwarded-Host");
		port = create(filterConfig, "port", "X-Forwarded-Port");
		scheme = create(filterConfig, "scheme", "X-Forwarded-Proto");
	}

	/**
	 * There are three cases. No parameter uses the default header. "static:80" gives the fixed
	 * value "80" and no header. Anything else is taken as a header name. Blank results become
	 * null, so "static:" with nothing after it leaves both null and the original request value is
	 * used.
	 */
	private static Resolver create(FilterConfig filterConfig, String name, String useHeader) {
		String header = null;
		String useValue = null;
		String value = filterConfig.getInitParameter(name);
		// resolute name of header or static value.
		if(value == null) {
			header = useHeader;
		} else if(value.startsWith(STATIC_VALUE_PREFIX)) {
			useValue = value.substring(STATIC_VALUE_PREFIX.length());
		} else {
			header = value;
		}
		return new Resolver(StringUtils.trimToNull(header), StringUtils.trimToNull(useValue));
	}

	/**
	 * Destroys filter.
	 */
	public void destroy() {}

	/**
	 * Wraps HttpServletRequest to provide correct scheme/host/port.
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
			toUse = new WrappedRequest((HttpServletRequest)request, host, port, scheme);
		}
		chain.doFilter(toUse, response);
	}

	private static final class Resolver {

		private final String header;
		private final String staticValue;

		private Resolver(String header, String staticValue) {
			this.header = header;
			this.staticValue = staticValue;
		}

		private String resolve(HttpServletRequest request) {
			String value = null;

			// A header that is present but blank counts as missing, and only then is the static
			// value used. A non-blank header always wins over the static value.
			if(header != null) {
				value = StringUtils.trimToNull(request.getHeader(header));
			}
			return value != null ? value : staticValue;
		}
	}

	private static final class WrappedRequest extends HttpServletRequestWrapper {

		private final String serverName;
		private final String scheme;
		private final int port;
		private final boolean secure;

		/**
		 * Values are resolved once, when the request is wrapped. secure follows only the exact
		 * lowercase "https", so "HTTPS" from a header yields false.
		 */
		private WrappedRequest(HttpServletRequest request, Resolver host, Resolver port, Resolver scheme) {
			super(request);

			serverName = resolveHost(request, host);
			this.port = resolvePort(request, host, port);
			this.scheme = resolve(request, scheme, request.getScheme());
			this.secure = "https".equals(this.scheme);
		}

		@Override
		public String getScheme() {
			return scheme;
		}

		@Override
		public String getServerName() {
			return serverName;
		}

		@Override
		public int getServerPort() {
			return port;
		}

		@Override
		public boolean isSecure() {
			return secure;
		}

		private static String resolveHost(HttpServletRequest request, Resolver host) {
			String value = resolve(request, host, null);
			if(value != null) {
				// Strips a trailing port: "example.org:8443" becomes "example.org".
				int idx = value.lastIndexOf(':');
				return idx != -1 ? value.substring(0, idx) : value;
			} else {
				return request.getServerName();
			}
		}

		private static int resolvePort(HttpServletRequest request, Resolver host, Resolver port) {
			String value = resolve(request, port, null);

			// A port value that doesn't parse goes straight to the request's own port. The host
			// fallback is tried only when no port value resolves at all.
			if(value != null) {
				try {
					return Integer.parseInt(value);
				} catch(NumberFormatException nfe) {
				}
			} else {
				// fall back to a port given in the host value
				value = resolve(request, host, null);
				// For example, with no port header and host "example.org:8443" the port is 8443. A
				// host without a colon keeps the request's port.
				int idx = value == null ? -1 : value.lastIndexOf(':');
				if(idx != -1) {
					try {
						return Integer.parseInt(value.substring(idx + 1));
					} catch(NumberFormatException nfe) {
					}
				}
			}

			return request.getServerPort();
		}

		private static String resolve(HttpServletRequest request, Resolver param, String defValue) {
			String value = param.resolve(request);
			return value != null ? value : defValue;
		}
	}
}
