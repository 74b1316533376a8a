package com.lantato.tvc.core.services.util;

/**
 * The log watcher settings the client reads and sets: the root log level, the trace threshold
 * ("OFF" or a time in milliseconds), and whose events to show: "ALL", "MY" (this session) or
 * "USER" (users matching the pattern).
 */
public class LogWatcherConfig {

  /**
   * Every value is null until set; none is checked here.
   */
  private String level;
  private String trace;
  private String user;
  private String pattern;

  public String getLevel() {
    return level;
  }

  public void setLevel(String level) {
    this.level = level;
  }

  public String getTrace() {
    return trace;
  }

  public void setTrace(String trace) {
    this.trace = trace;
  }

  public String getUser() {
    return user;
  }

  public void setUser(String user) {
    this.user = user;
  }

  public String getPattern() {
    return pattern;
  }

  public void setPattern(String pattern) {
    this.pattern = pattern;
  }
}
