/*
 * Static helpers over HttpSession attributes: lookup by name or by class, typed reads, and writes
 * where null means removal. The session also holds a lazily created KeyGenerator under a fixed
 * key, which getGeneratedKey uses to hand out keys. Both the generator's creation and the scan by
 * class lock on the session object.
 */
package com.lantato.tvc.core.util;

import java.beans.Beans;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class SessionUtils {
	/**
	 * Attribute name under which each session keeps its own KeyGenerator.
	 */
	private static final String	SEQUENTIAL_KEYGENERATOR_KEY	= "com.lantato.tvc.core.util.KeyGenerator#SEQUENTIAL";
	
	private SessionUtils() { }
	
	public static String getGeneratedKey(HttpSession session) {
		KeyGenerator gen = (KeyGenerator) session.getAttribute(SEQUENTIAL_KEYGENERATOR_KEY);
		
		// The lock is taken only when no generator is found, and the check is repeated inside it
		// so that two first requests in one session share a single generator.
		if (gen == null)
			synchronized(session) {
				gen = (KeyGenerator) session.getAttribute(SEQUENTIAL_KEYGENERATOR_KEY);
				if (gen == null) {
					gen = KeyGenerator.newInstance(10);
					session.setAttribute(SEQUENTIAL_KEYGENERATOR_KEY, gen);
				}
			}
		
		return gen.next();
	}
	
	/**
	 * Returns the first attribute whose class is the given type or a subtype; the servlet API does
	 * not fix the order of names, so when several attributes match, which one is returned is not
	 * defined.
	 */
	public static <T> T getAttribute(HttpSession session, Class<? extends T> type) {
		if (type == null || session == null)
			return null;
		
		synchronized(session) {
			Enumeration<?> e = session.getAttributeNames();
			Object value;
			while (e.hasMoreElements())
				if (type.isAssignableFrom((value = session.getAttribute((String) e.nextElement())).getClass()))
					return (T) value;
		}
		
		return null;
	}
	
	public static <T> T getAttribute(HttpSession session, String name, Class<? extends T> type) {
		// A null name gives null; a null type skips the type check and returns the raw value.
		if (name == null)
			return null;
		
		Object value = session.getAttribute(name);
		
		if (type != null && (value == null || !Beans.isInstanceOf(value, type)))
			return null;
		
		return (T) value;
	}
	
	/**
	 * Returns true only when a value was stored; a null value removes the attribute and returns
	 * false.
	 */
	public static boolean setAttribute(HttpSession session, String name, Object value) {
		if (name == null)
			return false;
		
		if (value != null) {
			session.setAttribute(name, value);
			return true;
		}
		else {
			session.removeAttribute(name);
			return false;
		}
	}

	public static String getString(HttpSession session, String key) {
		return getString(session, key, null);
	}
	
	public static String getString(HttpSession session, String key, String defaultValue) {
		if (session != null && key != null) {
			Object value = session.getAttribute(key);
			
			// A non-String value, for example an Integer, is treated as absent and gives the
			// default.
			if (value instanceof String)
				return (String) value;
		}
		
		return defaultValue;
	}
	
	public static void invalidateSession(HttpServletRequest request) {
		// Passing false means no session is created just to be invalidated.
		HttpSession session = request.getSession(false);
		
		if (session != null)
			try {
				// Failures here, such as a session that was already invalidated, are swallowed.
				session.invalidate();
			}
			catch (Exception e) {
				// ignore
			}
	}
	
	public static String removeValue(HttpSession session, Object value) {
		String name;
		Enumeration<?> names = session.getAttributeNames();
		
		while (names.hasMoreElements()) {
			name = (String) names.nextElement();
			
			// Compares by identity, not equals, and removes only the first matching name, which is
			// then returned.
			if (session.getAttribute(name) == value) {
				session.removeAttribute(name);
				return name;
			}
		}
		
		return null;
	}
}
