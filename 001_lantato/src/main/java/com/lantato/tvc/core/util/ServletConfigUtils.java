/*
 * Reads servlet init parameters as strings or primitives and falls back to a given default
 * whenever the parameter is absent or cannot be parsed. The Java type of the default picks the
 * overload: a literal 5 selects the int version and 5L the long one.
 */
package com.lantato.tvc.core.util;

import javax.servlet.ServletConfig;

public class ServletConfigUtils {
	private ServletConfigUtils() { }
	
	/**
	 * Only an absent parameter yields the default; an empty string is returned as it stands.
	 */
	public static String getInitParameter(ServletConfig config, String name, String def) {
		String s = config.getInitParameter(name);
		return (s == null ? def : s);
	}
	
	public static boolean getInitParameter(ServletConfig config, String name, boolean def) {
		String s = config.getInitParameter(name);
		// An absent value gives the default, but any present value other than "true" (ignoring
		// case) gives false, so "yes" returns false even when the default is true.
		return (s == null ? def : new Boolean(s));
	}
	
	public static byte getInitParameter(ServletConfig config, String name, byte def) {
		String s = config.getInitParameter(name);
		
		if (s == null)
			return def;
		
		try {
			// An out-of-range value such as "200" fails parseByte and returns the default.
			return Byte.parseByte(s);
		}
		catch (NumberFormatException nfe) {
			return def;
		}
	}
	
	public static short getInitParameter(ServletConfig config, String name, short def) {
		String s = config.getInitParameter(name);
		
		if (s == null)
			return def;
		
		try {
			return Short.parseShort(s);
		}
		catch (NumberFormatException nfe) {
			return def;
		}
	}
	
	public static int getInitParameter(ServletConfig config, String name, int def) {
		String s = config.getInitParameter(name);
		
		if (s == null)
			return def;
		
		try {
			// parseInt does not trim, so "12 " with a trailing space returns the default rather
			// than 12.
			return Integer.parseInt(s);
		}
		catch (NumberFormatException nfe) {
			return def;
		}
	}
	
	public static long getInitParameter(ServletConfig config, String name, long def) {
		String s = config.getInitParameter(name);
		
		if (s == null)
			return def;
		
		try {
			return Long.parseLong(s);
		}
		catch (NumberFormatException nfe) {
			return def;
		}
	}
	
	public static float getInitParameter(ServletConfig config, String name, float def) {
		String s = config.getInitParameter(name);
		
		if (s == null)
			return def;
		
		try {
			// parseFloat accepts forms such as "1e3", giving 1000.0.
			return Float.parseFloat(s);
		}
		catch (NumberFormatException nfe) {
			return def;
		}
	}
	
	public static double getInitParameter(ServletConfig config, String name, double def) {
		String s = config.getInitParameter(name);
		
		if (s == null)
			return def;
		
		try {
			return Double.parseDouble(s);
		}
		catch (NumberFormatException nfe) {
			return def;
		}
	}
}
