/*
 * Reads and writes servlet context attributes, turning a value of the wrong type into null on read
 * and a null value into a removal on write.
 */
package com.lantato.tvc.core.util;

import java.beans.Beans;

import javax.servlet.ServletContext;

public class ServletContextUtils {
	private ServletContextUtils() { }
	
	public static Object getContextAttribute(ServletContext context, String name, Class<?> type) {
		Object value = context.getAttribute(name);
		
		// A null type skips the check and returns whatever is stored; otherwise an absent value or
		// one of another type gives null.
		if (type != null && (value == null || !Beans.isInstanceOf(value, type)))
			return null;
		else
			return value;
	}
	
	public static void setContextAttribute(ServletContext context, String name, Object value) {
		// Storing null removes the attribute instead of setting it.
		if (value != null)
			context.setAttribute(name, value);
		else
			context.removeAttribute(name);
	}
}
