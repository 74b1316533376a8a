/*
 * Lets parameters be added to a servlet request after it was built. Added values are kept per name
 * in an insertion-ordered map of lists. Each parameter getter looks there first and falls back to
 * the wrapped request. getParameterMap builds a new merged copy on every call.
 */
package com.lantato.tvc.core.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * A request with parameters added on top of those of the wrapped request. An added parameter
 * hides the wrapped request's values of the same name.
 */
public class RequestWrapper extends HttpServletRequestWrapper {

	private final Map<String, List<String>> added = new LinkedHashMap<String, List<String>>();

	public static RequestWrapper wrap(HttpServletRequest request) {
		return new RequestWrapper(request);
	}

	protected RequestWrapper(HttpServletRequest request) {
		super(request);
	}

	/**
	 * Adding the same name again adds another value.
	 */
	public void addParameter(String name, String value) {
		// The list is made only when a value arrives, so any name in the map has at least one
		// value, which getParameter's get(0) relies on.
		List<String> values = added.get(name);
		if (values == null) {
			added.put(name, values = new ArrayList<String>());
		}
		values.add(value);
	}

	public void addParameter(String name, String[] values) {
		for (String value : values) {
			addParameter(name, value);
		}
	}

	@Override
	public String getParameter(String name) {
		List<String> values = added.get(name);
		return values != null ? values.get(0) : super.getParameter(name);
	}

	@Override
	public String[] getParameterValues(String name) {
		List<String> values = added.get(name);
		return values != null ? values.toArray(new String[values.size()]) : super.getParameterValues(name);
	}

	@Override
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public Map getParameterMap() {
		// Wrapped values go in first and added names then replace them, e.g. wrapped x=[1] plus
		// added x=2 gives x=[2].
		Map<String, String[]> map = new LinkedHashMap<String, String[]>(super.getParameterMap());
		for (String name : added.keySet()) {
			map.put(name, getParameterValues(name));
		}
		return Collections.unmodifiableMap(map);
	}

	@Override
	@SuppressWarnings("rawtypes")
	public Enumeration getParameterNames() {
		// Taken from the merged map, so a name that is both wrapped and added is listed once.
		return Collections.enumeration(getParameterMap().keySet());
	}
}
