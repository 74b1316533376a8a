/*
 * Static entry point that creates AutoCompleteContext instances while hiding
 * AutoCompleteContextImpl. The handler passed in supplies defaults for the flags and the limit
 * that the request arguments do not set.
 */
package com.lantato.tvc.core.gui.autocomplete.context;

import com.lantato.tvc.core.gui.autocomplete.AutoCompleteContext;
import com.lantato.tvc.core.gui.autocomplete.AutoCompleteHandler;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public final class AutoCompleteContextFactory {

	public static AutoCompleteContext newContext(final AutoCompleteHandler handler, final Map<String, Object> args, HttpServletRequest request, String objectId, String relationshipId) {
		return new AutoCompleteContextImpl(handler, args, request, objectId, relationshipId);		
	}

	private AutoCompleteContextFactory() {
	}
}
