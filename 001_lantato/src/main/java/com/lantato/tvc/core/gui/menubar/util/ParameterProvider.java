/*
 * Appends extra parameters for a menu item to its resolved, encoded relative URL.
 */
package com.lantato.tvc.core.gui.menubar.util;

import com.lantato.tvc.core.gui.menubar.Component;

import javax.servlet.http.HttpServletRequest;

public interface ParameterProvider {

	void execute(final HttpServletRequest request, final Component component, final StringBuilder sb);

}
