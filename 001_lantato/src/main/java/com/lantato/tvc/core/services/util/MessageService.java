/*
 * Looks up localized messages for Ajax clients in the locale of the current request. getMessages
 * resolves a batch of keys in one call.
 */
package com.lantato.tvc.core.services.util;

import com.lantato.tvc.core.util.MessageUtils;
import com.lantato.tvc.core.xml.ajax.AjaxEngine;
import com.lantato.tvc.core.xml.ajax.annotation.AjaxMethod;
import com.lantato.tvc.core.xml.ajax.annotation.AjaxService;

import java.util.Locale;

@AjaxService("messages")
public class MessageService {

  @AjaxMethod(useContext = false, async = false)
  public String getMessage(String key) {
    return MessageUtils.getMessage(getLocale(), key);
  }

  @AjaxMethod(useContext = false, async = false)
  public String getMessageWithArgs(String key, Object[] args) {
    return MessageUtils.getMessage(getLocale(), key, args);
  }

  @AjaxMethod(useContext = false, async = false)
  public String[] getMessages(String[] keys) {
    Locale locale = getLocale();
    // One message per key, in the same order as the keys.
    String[] messages = new String[keys.length];
    for (int i = 0; i < keys.length; i++) {
      messages[i] = MessageUtils.getMessage(locale, keys[i]);
    }
    return messages;
  }

  private static Locale getLocale() {
    // The servlet request's locale follows the Accept-Language header and falls back to the server
    // default when that header is absent.
    return AjaxEngine.getAjaxContext().getRequest().getLocale();
  }
}
