/*
 * Rewrites select expressions by resolving symbolic names through Naming, either the whole
 * expression or each bracketed part. One shared instance is used, and readResolve keeps
 * deserialization from creating another.
 */
package com.lantato.tvc.core.db.aef.macro.source;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.naming.Naming;
import com.lantato.tvc.log4j.Logger;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;

public class SelectExpressionSource implements Source, Serializable {
	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(SelectExpressionSource.class);
	private static SelectExpressionSource singleton = new SelectExpressionSource();
	private static final Collection<String> BASICS = Arrays.asList("id", "name", "type",
			"revision", "policy", "current", "vault", "description", "owner");

	public static SelectExpressionSource getInstance() {
		return singleton;
	}

	public Object readResolve() {
		return singleton;
	}

	protected SelectExpressionSource() {
	}
	
	public boolean isRecognized(String expression) {
		return true;
	}
	
	private String resolveSelect(String select) throws TVCException {
		// Basic selectables are kept as given, matched case-insensitively, and never passed to
		// Naming.
		if (BASICS.contains(select.toLowerCase()))
			return select;
		return Naming.resolve(select);
	}
	
	public String resolve(String expression) {
		try {
			// Only bracket-free expressions are tried whole; a null result or a failure falls
			// through to the bracket loop, which then returns the expression unchanged.
			if (expression.indexOf('[') == -1 && expression.indexOf(']') == -1) {
				String s = resolveSelect(expression);
				if (s != null)
					return s;
			}
		} catch (TVCException e) {
			logger.warn("Failed to resolve symbolic name: " + expression, e);
		}
		StringBuilder buf = new StringBuilder();
		int start = 0;
		int end = 0;
		int pos = 0;
		// Each match copies text up to and including '[' and then the resolved name. pos is set to
		// the ']' index so that bracket is copied with the next segment. Example:
		// "attribute[a].value" becomes "attribute[" + resolved(a) + "].value".
		while ((start = expression.indexOf('[', end)) != -1 && (end = expression.indexOf(']', start + 1)) != -1) {
			buf.append(expression.substring(pos, start + 1));
			pos = end;
			
			String symbolic = expression.substring(start + 1, end);
			try {
				String resolved = resolveSelect(symbolic);
				if (resolved != null) {
					buf.append(resolved);
					continue;
				}
			} catch (TVCException tae) {
				logger.warn("Failed to resolve symbolic name: " + symbolic, tae);
			}
			buf.append(symbolic);
		}
		if (pos < expression.length()) {
			// Without any brackets nothing was copied, so the original string is returned.
			if (pos == 0)
				return expression;
			buf.append(expression.substring(pos));
		}
		return buf.toString();
	}
}
