/*
 * Callback that TidyService invokes after it removes a non-null session attribute, passing the
 * attribute's name, its value and the session.
 */
package com.lantato.tvc.core.services.util;

import javax.servlet.http.HttpSession;

public interface TidyServiceListener {

  void objectWasRemoved(String name, Object object, HttpSession session);
}
