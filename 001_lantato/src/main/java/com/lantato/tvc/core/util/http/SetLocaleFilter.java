/*
 * Makes every HTTP request passing through report one fixed locale, chosen once in init from the
 * "locale" init parameter. doFilter wraps each request in Request, which answers getLocale,
 * getLocales and the Accept-Language header from that locale and delegates all other headers to
 * the wrapped request. init must run before doFilter, because the wrapper reads the locale on each
 * lookup.
 */
package com.lantato.tvc.core.util.http;

import com.lantato.tvc.core.util.ObjectUtils;
import com.lantato.tvc.core.util.i18n.I18nUtils;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Locale;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * A filter that assigns a given locale to all requests that pass through it.
 * 
 * The parameter is given as the name or id for the locale e.g.
 * <pre>
 * <filter>
 * 	...
 *  <init-param>
 *  	<param-name>locale</param-name>
 *  	<param-value>sv</param-value>
 *  </init-param>
 * 	...
 * </filter>
 * </pre>
 * 
 * @see com.lantato.tvc.core.util.i18n.I18nUtils#parseLocale(String)
 */
public class SetLocaleFilter implements Filter {

	private Locale locale;
	
	/**
	 * Creates instance.
	 */
	public SetLocaleFilter() {
	}

	/**
	 * @see javax.servlet.Filter#init(javax.servlet.FilterConfig)
	 */
	public void init(FilterConfig filterConfig) throws ServletException {
		this.locale = I18nUtils.parseLocale(filterConfig.getInitParameter("locale"));
		// An absent or unparsable parameter leaves parseLocale returning null, so the JVM default
		// locale is used instead.
		if(this.locale == null) {
			this.locale = Locale.getDefault();
		}
	}

	/**
	 * @see javax.servlet.Filter#destroy()
	 */
	public void destroy() {
		this.locale = null;
	}

	/**
	 * @see javax.servlet.Filter#doFilter(javax.servlet.ServletRequest, javax.servlet.ServletResponse, javax.servlet.FilterChain)
	 */
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		if (request instanceof HttpServletRequest) {
			// Only HTTP requests are wrapped; any other request reaches the chain as it came.
			request = new Request((HttpServletRequest)request, this.locale);
		}
		chain.doFilter(request, response);
	}
	
	public static final class Request extends HttpServletRequestWrapper {
		
		private static final String ACCEPT_LANGUAGE = "Accept-Language";
		
		private final Locale locale;
		
		private Request(HttpServletRequest wrapped, Locale locale) {
			super(wrapped);
			this.locale = locale;
		}
		
		@SuppressWarnings("rawtypes")
		@Override
		public Enumeration getHeaders(String name) {
			// The name is matched case-insensitively, as HTTP header names are. Only the language
			// code is returned, so a locale of sv_SE yields "sv", with no country or quality
			// values.
			if(ACCEPT_LANGUAGE.equalsIgnoreCase(name)) {
				return ObjectUtils.toEnumeration(this.locale.getLanguage());
			} else {
				return super.getHeaders(name);
			}
		}
		
		@Override
		public String getHeader(String name) {
			if(ACCEPT_LANGUAGE.equalsIgnoreCase(name)) {
				return this.locale.getLanguage();
			} else {
				return super.getHeader(name);
			}
		}
		
		@Override
		public Locale getLocale() {
			return this.locale;
		}
		
		@SuppressWarnings("rawtypes")
		@Override
		public Enumeration getLocales() {
			// Yields a single element, so code walking the preferred locales sees only the fixed
			// one.
			return ObjectUtils.toEnumeration(this.locale);
		}
	}
}
