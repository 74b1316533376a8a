/*
 * Resolves the MCS URL by trying builders in the order given by the property
 * tvc.core.server.mcsUrl.buildStrategy, returning the first non-blank result. The env builder asks
 * the TVCUtils JPO once inside a privileged transaction action and caches the answer. The dynamic
 * builder derives the context URL of the servlet request being handled. The builder list is built
 * once and shared by all calls.
 */
package com.lantato.tvc.core.db.fcs;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.TVCServlet;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.db.jpo.JPOUtils;
import com.lantato.tvc.core.db.transaction.TxAction;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.util.RequestUtils;
import com.lantato.tvc.core.util.StackFrame;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Level;
import com.lantato.tvc.log4j.Logger;

import java.util.ArrayList;
import java.util.List;

public class MCSUrlUtils {

	private static final Logger logger = Logger.getLogger(MCSUrlUtils.class);

	private interface UrlBuilder {

		public String getURL();

	}

	private static UrlBuilder dynamic = new UrlBuilder() {

		// Works only while request details are available. Without them it logs a warning naming a
		// caller taken from the stack and returns null.
		public String getURL() {
			TVCServlet.RequestDetails details = TVCServlet.getRequestDetails();
			if (details == null) {
				if (logger.isEnabledFor(Level.WARN)) {
					StackFrame sf = StackFrame.array()[3];
					logger.warn("Can not build MCS URL, as this method were called from an illegal position. [callee="
							+ sf.getClassName() + "." + sf.getMethodName()
							+ "(" + sf.getFileName() + ":"
							+ sf.getLineNumber() + ")]");
				}
				return null;
			}
			String mcsURL = RequestUtils.getContextURL(details.getRequest());
			if (logger.isDebugEnabled()) {
				logger.debug("Builded the MCS_URL dynamically based upon the current request [MX_MCS_URL="
						+ mcsURL + "]");
			}
			return mcsURL;
		}

	};

	private static UrlBuilder env = new UrlBuilder() {

		private String mcsUrl;

		// The first answer is cached for the life of the class, including the empty string
		// returned when the JPO call fails, so a failure is not retried.
		public String getURL() {
			if (mcsUrl == null) {
				synchronized (this) {
					if (mcsUrl == null) {
						mcsUrl = getMCSUrlFromServerImpl();
					}
				}
			}
			return mcsUrl;
		}

		private String getMCSUrlFromServerImpl() {
			try {
				if (logger.isDebugEnabled()) {
					logger.debug("About to ask JPO about the MX_MCS_URL...");
				}
				return TxManager.doPrivileged(new TxAction<String>() {

					public String run() throws TVCException {
						String s = (String) JPOUtils.invoke("TVCUtils", "getMCSUrl",
								null, String.class);
						if (logger.isDebugEnabled()) {
							logger.debug("Got answer from JPO... [MX_MCS_URL="
									+ (StringUtils.isOnlyWhitespaceOrEmpty(s) ? "<undefined>"
											: s) + "]");
						}
						return s;
					}

				});
			} catch (Exception e) {
				logger.warn("Unable to invoke JPO to get MX_MCS_URL. Reason:"
						+ e.getMessage());
			}
			return "";
		}

	};

	private static UrlBuilder[] builders;

	/**
	 * Splits the property on commas or semicolons, with "env,dynamic" as the default. Tokens are
	 * matched ignoring case, and unknown ones are dropped; for example, "dynamic;env" gives
	 * dynamic, then env. A null split result gives an empty array, so getMCSUrl returns null.
	 */
	private static UrlBuilder[] getBuilders() {
		if (builders == null) {
			synchronized (MCSUrlUtils.class) {
				if (builders == null) {
					TVCSystem system = TVCSystem.getInstance();
					String[] s = StringUtils
							.split(system
									.getProperty(
											"tvc.core.server.mcsUrl.buildStrategy",
											"env,dynamic"), ",;");
					if (s == null) {
						builders = new UrlBuilder[0];
					} else {
						List<UrlBuilder> l = new ArrayList<UrlBuilder>();
						for (String element : s) {
							if ("env".equalsIgnoreCase(element)) {
								l.add(env);
							} else if ("dynamic".equalsIgnoreCase(element)) {
								l.add(dynamic);
							}
						}
						builders = l.toArray(new UrlBuilder[l.size()]);
					}
				}
			}
		}
		return builders;
	}

	private MCSUrlUtils() {
	}

	/**
	 * <p>
	 * Returns the current URL of the MCS, if available. The URL is either
	 * obtained through a JPO or built from the current servlet request. Which
	 * one to prioritize is handled by the system property
	 * <code>tvc.core.server.mcsUrl.buildStrategy</code>. If none can be
	 * resolved, <code>null</code> is returned.
	 * </p>
	 */
	public static String getMCSUrl() {
		UrlBuilder[] builders = getBuilders();
		for (UrlBuilder builder : builders) {
			String url = builder.getURL();
			if (!StringUtils.isOnlyWhitespaceOrEmpty(url)) {
				return url;
			}
		}
		return null;
	}

}
