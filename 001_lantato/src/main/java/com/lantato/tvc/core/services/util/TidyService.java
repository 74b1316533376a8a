/*
 * Lets the client drop named attributes from its HTTP session and tells registered listeners about
 * each object actually removed. The listeners are held in one static list that every instance
 * shares.
 */
package com.lantato.tvc.core.services.util;

import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.xml.ajax.AjaxEngine;
import com.lantato.tvc.core.xml.ajax.annotation.AjaxMethod;
import com.lantato.tvc.core.xml.ajax.annotation.AjaxService;
import com.lantato.tvc.log4j.Logger;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpSession;

@AjaxService("tidy")
public class TidyService {

  private static final Logger logger = Logger.getLogger(TidyService.class);

  /**
   * Because this list is static, a listener registered once applies to every TidyService instance.
   */
  private static List<TidyServiceListener> listeners = new ArrayList<TidyServiceListener>();

  /**
   * A null listener is rejected with NullPointerException. Registering one that is already
   * present, by equals, has no effect.
   */
  public synchronized static void addListener(TidyServiceListener listener) {
    if (listener == null) {
      throw new NullPointerException();
    }
    if (!listeners.contains(listener)) {
      listeners.add(listener);
    }
  }

  /**
   * Null is ignored, and removing a listener that was never registered changes nothing.
   */
  public synchronized static void removeListener(TidyServiceListener listener) {
    if (listener != null) {
      listeners.remove(listener);
    }
  }

  /**
   * Called once for each removed object and notifies the listeners in the order they were
   * registered.
   */
  private synchronized void objectWasRemoved(String name, Object object,
      HttpSession session) {
    if (!listeners.isEmpty()) {
      for (TidyServiceListener listener : listeners) {
        listener.objectWasRemoved(name, object, session);
      }
    }
  }

  @AjaxMethod(useContext = false, async = false)
  public void tidySession(String[] attributeNames) {
    // A null or empty array does nothing and logs nothing.
    if (attributeNames != null && attributeNames.length > 0) {
      if (logger.isDebugEnabled()) {
        logger.debug("Removing objects from session ["
            + StringUtils.concat(attributeNames, ",") + "]");
      }
      HttpSession session = AjaxEngine.getAjaxContext().getSession();
      try {
        for (String attributeName : attributeNames) {
          if (attributeName != null) {
            // The value is read before removal so that listeners receive the removed object. Names
            // with no value notify no one.
            Object object = session.getAttribute(attributeName);
            session.removeAttribute(attributeName);
            if (object != null) {
              objectWasRemoved(attributeName, object, session);
            }
          }
        }
      } catch (IllegalStateException e) {
        // An invalidated session throws on the first access, so the remaining names are skipped
        // and the failure is only logged at debug level.
        logger.debug("Session has expired", e);
      }
    }
  }
}
