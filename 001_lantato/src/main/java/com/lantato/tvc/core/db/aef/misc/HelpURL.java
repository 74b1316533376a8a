/*
 * Finds the URL of a help page for the environment's help marker and suite directory. It tries the
 * browser's preferred languages in order and then English. For each language it checks which of
 * two help start pages exists under /doc/<dir>/<lang> in the web application. Returns null when
 * the topic or directory is missing or no page exists.
 */
package com.lantato.tvc.core.db.aef.misc;

import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.util.RequestUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

import java.net.MalformedURLException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

public final class HelpURL {
	private static final Logger logger = Logger.getLogger(HelpURL.class);

	public static String get(HttpServletRequest request, ServletContext application) {
		return get(request, application, null);
	}

	public static String get(HttpServletRequest request, ServletContext application, Environment env) {
		if (env == null) {
			env = RequestUtils.newEnv(request);
		}

		final String topic = env.getHelpMarker();
		String directory = env.getSuiteDirectory();
		if (topic == null || directory == null) {
			return null;
		}
		directory = directory.toLowerCase();

		final Set<String> langs = new HashSet<String>();

		final Enumeration<?> locales = request.getLocales();
		while (locales.hasMoreElements()) {
			final Locale locale = (Locale) locales.nextElement();
			final String lang = locale.getLanguage();
			// The set makes each language be tried only once. For example, en-US and en-GB both
			// give "en".
			if (!StringUtils.isOnlyWhitespaceOrEmpty(lang) && langs.add(lang)) {
				final String url = getIt(request, application, directory, lang, topic);
				if (url != null) {
					return url;
				}
			}
		}

		// English is the last resort, unless it was already tried as one of the browser's
		// languages.
		if (langs.add("en")) {
			return getIt(request, application, directory, "en", topic);
		} else {
			return null;
		}
	}

	/**
	 * Candidate start pages, tried in this order.
	 */
	private static final String[] URLS = { "/wwhelp/wwhimpl/js/html/wwhelp.htm", "/wwhelp/js/html/frames.htm" };

	private HelpURL() {
		return;
	}

	private static String getIt(HttpServletRequest req, ServletContext app, String dir, String lang, String topic) {
		if (logger.isDebugEnabled()) {
			logger.debug("Attempting to get help URL [directory=" + dir + ", topic=" + topic + ", lang=" + lang + "]");
		}

		for (String url : URLS) {
			final String path = "/doc/" + dir + "/" + lang + url;
			try {
				if (app.getResource(path) != null) {
					if (logger.isDebugEnabled()) {
						logger.debug("Found help page at: " + path);
					}
					// For example, dir "engineering", lang "de" and topic "t" with the first page
					// give the absolute URL of
					// /doc/engineering/de/wwhelp/wwhimpl/js/html/wwhelp.htm?context=engineering&topic=t.
					return RequestUtils.getAbsoluteURL(req, path) + "?context=" + dir + "&topic=" + topic;
				}
			} catch (MalformedURLException e) {
				if (logger.isDebugEnabled()) {
					logger.debug("Error when getting help URL", e);
				}
			}
		}

		return null;
	}

}
