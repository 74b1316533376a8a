/*
 * Copies the fields it needs out of a log event at construction. It attaches the current request's
 * user and URI when there is a request. The constructor is package-private, so only classes in
 * this package create instances.
 */
package com.lantato.tvc.core.services.util;

import com.lantato.tvc.core.TVCServlet;
import com.lantato.tvc.log4j.spi.LoggingEvent;

/**
 * One log event as sent to the log watcher client, with the user and request it was logged in,
 * if any.
 */
public class LogMessage {

  private final long time;
  private final String level;
  private final String logger;
  private final String message;
  private final String user;
  private final String requestURI;

  LogMessage(TVCServlet.RequestDetails request, LoggingEvent event) {
    this.time = event.getTimeStamp();
    // String.valueOf turns a missing level into the text null instead of failing.
    this.level = String.valueOf(event.getLevel());
    this.logger = event.getLoggerName();
    // Starts from the rendered message and appends each stored throwable line after a newline. A
    // message "M" with trace lines "T1" and "T2" becomes "M\nT1\nT2".
    StringBuilder s = new StringBuilder(String.valueOf(event.getRenderedMessage()));
    String[] trace = event.getThrowableStrRep();
    if (trace != null) {
      for (String line : trace) {
        s.append('\n').append(line);
      }
    }
    this.message = s.toString();
    // With no request, as when an event is logged outside one, both the user and the request URI
    // stay null.
    this.user = request != null ? request.getUser() : null;
    this.requestURI = request != null ? request.getRequestURI() : null;
  }

  public long getTime() {
    return time;
  }

  public String getLevel() {
    return level;
  }

  public String getLogger() {
    return logger;
  }

  public String getMessage() {
    return message;
  }

  public String getUser() {
    return user;
  }

  public String getRequestURI() {
    return requestURI;
  }
}
