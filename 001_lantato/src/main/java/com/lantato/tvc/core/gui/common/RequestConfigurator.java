/*
 * Lets an implementation wrap an incoming servlet request, returning the request to use.
 */
package com.lantato.tvc.core.gui.common;

import javax.servlet.http.HttpServletRequest;

public interface RequestConfigurator
{
    HttpServletRequest wrapRequest(HttpServletRequest request);
}
