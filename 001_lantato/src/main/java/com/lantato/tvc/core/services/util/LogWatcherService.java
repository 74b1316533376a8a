/*
 * Ajax front end for LogWatcher. begin creates a watcher under a fresh session-attribute id and
 * returns that id. The other calls take the id back to poll for messages, configure the watcher,
 * read its settings or end it.
 */
package com.lantato.tvc.core.services.util;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.transaction.TxType;
import com.lantato.tvc.core.util.KeyGenerator;
import com.lantato.tvc.core.xml.ajax.annotation.AjaxMethod;
import com.lantato.tvc.core.xml.ajax.annotation.AjaxService;
import com.lantato.tvc.core.xml.ajax.annotation.JsGeneratorClass;

@AjaxService("logWatcher")
@JsGeneratorClass(LogWatcherJsGenerator.class)
public class LogWatcherService {

  private final KeyGenerator keyGen;

  public LogWatcherService() {
    // One generator per service instance. Each begin draws a new 12-length key from it.
    this.keyGen = KeyGenerator.newInstance(12);
  }

  @AjaxMethod(async = false, useContext = true, txType = TxType.READ)
  public String begin() throws TVCException {
    // The prefix keeps watcher ids apart from other session attributes. The id is returned even
    // when LogWatcher.begin stored nothing for a non-administrator.
    String id = "tvc.LogWatcher_" + keyGen.next();
    LogWatcher.begin(id);
    return id;
  }

  @AjaxMethod(async = false)
  public void end(String id) {
    LogWatcher.end(id);
  }

  @AjaxMethod
  public LogMessage[] getMessages(String id) {
    return LogWatcher.getMessages(id);
  }

  @AjaxMethod(async = false)
  public void configure(String id, LogWatcherConfig conf) {
    LogWatcher.configure(id, conf);
  }

  @AjaxMethod(async = false)
  public LogWatcherConfig getConfig(String id) {
    return LogWatcher.getConfig(id);
  }
}
