// Stand-in for the ENOVIA Java API class com.matrixone.servlet.Framework (part of the in-process stand-in for the ENOVIA server).
package com.matrixone.servlet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import matrix.db.Context;
import matrix.util.MatrixException;

/**
 * The ENOVIA web framework's session keeping: user, password and context are held in the HTTP session
 * under the framework's keys ematrix.user, ematrix.password and ematrix.context, which TVC reads too.
 */
public class Framework {

	private static final String PREFIX = "ematrix.";

	/** A framework property, read from the system property of that name (null when unset). */
	public static String getPropertyValue(String name) {
		return System.getProperty(name);
	}

	public static boolean isLoggedIn(HttpServletRequest request) {
		HttpSession session = request.getSession(false);
		return session != null && session.getAttribute(PREFIX + "context") != null;
	}

	/** The error of the last failed login of the request, or null. */
	public static Exception getError(HttpServletRequest request) {
		return (Exception) request.getAttribute(PREFIX + "error");
	}

	public static void setUser(HttpSession session, String user) {
		session.setAttribute(PREFIX + "user", user);
	}

	public static void setPassword(HttpSession session, String password) {
		session.setAttribute(PREFIX + "password", password);
	}

	public static void setContext(HttpSession session, Context context) throws MatrixException {
		session.setAttribute(PREFIX + "context", context);
	}
}
