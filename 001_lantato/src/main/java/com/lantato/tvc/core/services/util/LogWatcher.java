/*
 * Captures log events in memory for one HTTP session so that a browser can poll for them. A
 * watcher is stored as a session attribute. Binding it adds it as an appender on the root logger,
 * and unbinding removes it and releases it. Each event passes a filter chain and is queued under
 * the lock of the event list, and get drains that queue. If nobody has polled for over a minute,
 * the next event closes the watcher for good.
 */
package com.lantato.tvc.core.services.util;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.TVCLogManager;
import com.lantato.tvc.core.TVCServlet;
import com.lantato.tvc.core.Tracer;
import com.lantato.tvc.core.db.PersonUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.xml.ajax.AjaxEngine;
import com.lantato.tvc.log4j.Appender;
import com.lantato.tvc.log4j.Layout;
import com.lantato.tvc.log4j.Level;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.log4j.spi.ErrorHandler;
import com.lantato.tvc.log4j.spi.Filter;
import com.lantato.tvc.log4j.spi.LoggingEvent;

import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

public class LogWatcher implements HttpSessionBindingListener, Appender {

  private static final LogMessage[] EMPTY = new LogMessage[0];
  private static final long ONE_MINUTE = 60000;
  /**
   * When an add pushes the size past this cap, the oldest entry is dropped, so at most 500 entries
   * remain.
   */
  private static final int MAX_EVENTS_IN_QUEUE = 500;

  // Last time events were retrieved
  private volatile long lastTimeRetrieved;

  /**
   * An unknown id gives an empty array rather than null.
   */
  static LogMessage[] getMessages(String id) {
    LogWatcher logWatcher = getInstance(id);
    if (logWatcher == null) {
      return EMPTY;
    }
    return logWatcher.get();
  }

  /**
   * Only administrators get a watcher. For anyone else this returns silently, and later calls with
   * the id find nothing. Storing the watcher triggers valueBound.
   */
  static void begin(String id) throws TVCException {
    if (PersonUtils.isAdministrator()) {
      HttpSession session = AjaxEngine.getAjaxContext().getSession();
      try {
        session.setAttribute(id, new LogWatcher());
      } catch (Exception e) {
      }
    }
  }

  /**
   * Removing the attribute triggers valueUnbound, which detaches the appender and releases the
   * queue.
   */
  static void end(String id) {
    HttpSession session = AjaxEngine.getAjaxContext().getSession();
    try {
      session.removeAttribute(id);
    } catch (Exception e) {
    }
  }

  static void configure(String id, LogWatcherConfig conf) {
    LogWatcher logWatcher = getInstance(id);
    if (logWatcher != null) {
      String user = conf.getUser();
      String pattern = null;
      String sessionId = null;
      // USER keeps a name pattern, with blank or * meaning no pattern. MY restricts events to this
      // session's id. Any other value clears both restrictions.
      if ("USER".equals(user)) {
        pattern = conf.getPattern();
        if (StringUtils.isOnlyWhitespaceOrEmpty(pattern) || "*".equals(pattern)) {
          pattern = null;
        }
      } else if ("MY".equals(user)) {
        sessionId = AjaxEngine.getAjaxContext().getSession().getId();
      }
      logWatcher.userFilter.setSessionId(sessionId);
      logWatcher.userFilter.setUserPattern(pattern);

      int traceLevel = 0;
      boolean enable = false;
      String trace = conf.getTrace();
      if ("OFF".equals(trace)) {
        // Tracer is switched through a static call, so this affects every session and not only
        // this watcher.
        Tracer.setTraceEnabled(false);
      } else {
        enable = true;
        try {
          // Text such as "100" sets a 100 ms threshold. Text that does not parse, such as "on",
          // leaves 0, which the filter treats as no threshold.
          traceLevel = Integer.parseInt(trace.trim());
        } catch (NumberFormatException e) {
        }
      }
      logWatcher.userFilter.setTraceLevel(traceLevel);
      if (enable) {
        Tracer.setTraceEnabled(true);
      }
      // The root level is global too, so this changes logging for all users.
      TVCLogManager.setRootLevel(Level.toLevel(conf.getLevel()));
    }
  }

  /**
   * Rebuilds a config from the live state, as the reverse of configure. The user is USER when a
   * pattern is set, MY when only a session id is set and ALL otherwise, and a missing pattern is
   * shown as *. An unknown id gives null.
   */
  static LogWatcherConfig getConfig(String id) {
    LogWatcher logWatcher = getInstance(id);
    if (logWatcher != null) {
      LogWatcherConfig conf = new LogWatcherConfig();
      Level level = TVCLogManager.getRootLevel();
      if (level != null) {
        conf.setLevel(level.toString());
      }

      String trace;
      // The trace reads OFF whenever tracing is disabled globally, even if this watcher still
      // holds a threshold.
      if (Tracer.isTraceEnabled()) {
        trace = String.valueOf(logWatcher.userFilter.getTraceLevel());
      } else {
        trace = "OFF";
      }
      conf.setTrace(trace);

      String pattern = logWatcher.userFilter.getUserPattern();
      String user;
      if (pattern == null) {
        pattern = "*";
        if (logWatcher.userFilter.getSessionId() != null) {
          user = "MY";
        } else {
          user = "ALL";
        }
      } else {
        user = "USER";
      }
      conf.setPattern(pattern);
      conf.setUser(user);

      return conf;
    }
    return null;
  }

  /**
   * Any failure, such as an invalidated session or an attribute of another type, gives null.
   */
  private static LogWatcher getInstance(String id) {
    HttpSession session = AjaxEngine.getAjaxContext().getSession();
    try {
      return ((LogWatcher) session.getAttribute(id));
    } catch (Exception e) {
    }
    return null;
  }

  /**
   * Holds the restrictions set by configure. Its decide only denies an event or stays neutral and
   * never accepts it outright.
   */
  private final class UserFilter extends Filter {

    private String sessionId;
    private String userPattern;
    private int traceLevel;

    public int getTraceLevel() {
      return traceLevel;
    }

    public void setTraceLevel(int traceLevel) {
      this.traceLevel = traceLevel;
    }

    public void setSessionId(String sessionId) {
      this.sessionId = sessionId;
    }

    public void setUserPattern(String userId) {
      this.userPattern = userId;
    }

    public String getSessionId() {
      return sessionId;
    }

    public String getUserPattern() {
      return userPattern;
    }

    public int decide(LoggingEvent event) {

      // With a threshold set, faster trace nodes are dropped. At a traceLevel of 100, a node of 40
      // ms is denied, while nodes of 100 or 150 ms go on to the checks below.
      if (traceLevel > 0) {
        Object msg = event.getMessage();
        if (msg instanceof Tracer.TraceTreeNode) {
          Tracer.TraceTreeNode node = (Tracer.TraceTreeNode) msg;
          if (node.getTimeInMillis() < traceLevel) {
            return DENY;
          }
        }
      }

      // A session restriction is checked before a user pattern. Events logged outside a request,
      // where there are no request details, are denied.
      String session = getSessionId();
      if (session != null) {
        TVCServlet.RequestDetails req = TVCServlet.getRequestDetails();
        if (req == null) {
          return DENY;
        }
        String current = req.getSessionId();
        return (current != null && current.equals(session)) ? NEUTRAL : DENY;
      }

      // The request's user is matched without regard to case against the pattern, whose syntax
      // StringUtils.matchIgnoreCase defines.
      String user = getUserPattern();
      if (user != null) {
        TVCServlet.RequestDetails req = TVCServlet.getRequestDetails();
        if (req == null) {
          return DENY;
        }
        String current = req.getUser();
        return ((current != null) && StringUtils.matchIgnoreCase(current, user)) ? NEUTRAL
            : DENY;
      }

      return NEUTRAL;
    }
  }

  /**
   * Drains the whole queue under the lock and stamps the retrieval time, which keeps addEvent from
   * closing the watcher. After release it always returns EMPTY.
   */
  private LogMessage[] get() {
    synchronized (events) {
      if (released) {
        return EMPTY;
      }
      lastTimeRetrieved = System.currentTimeMillis();
      int size = events.size();
      if (size == 0) {
        return EMPTY;
      }
      LogMessage[] messages = events.toArray(new LogMessage[size]);
      events.clear();
      return messages;
    }
  }

  /**
   * After construction, every read and write of this list happens inside synchronized (events).
   */
  private final List<LogMessage> events;
  /**
   * Set to true by releaseThreads and never reset, so a released watcher stays inert.
   */
  private volatile boolean released;
  private ErrorHandler errorHandler;
  private Filter head;
  private Layout layout;
  private String name;
  private UserFilter userFilter;

  /**
   * Instances come only from begin. The no-logging filter is chained ahead of the user filter, so
   * it decides first.
   */
  private LogWatcher() {
    events = new LinkedList<LogMessage>();
    lastTimeRetrieved = System.currentTimeMillis();
    userFilter = new UserFilter();
    addFilter(TVCLogManager.getNoLoggingFilter());
    addFilter(userFilter);
  }

  /**
   * Each event is wrapped with the current request details. If more than a minute has passed since
   * the last poll, close discards the new event along with everything queued.
   */
  private void addEvent(LoggingEvent event) {
    synchronized (events) {
      if (!released) {
        events.add(new LogMessage(TVCServlet.getRequestDetails(), event));
        if ((System.currentTimeMillis() - lastTimeRetrieved) > ONE_MINUTE) {
          close();
        } else {
          if (events.size() > MAX_EVENTS_IN_QUEUE) {
            events.remove(0);
          }
        }
        events.notifyAll();
      }
    }
  }

  /**
   * Marks the watcher released, empties the queue and wakes any waiters, all under the list lock
   * so that no add can interleave.
   */
  private void releaseThreads() {
    synchronized (events) {
      released = true;
      events.clear();
      events.notifyAll();
    }
  }

  public void valueBound(HttpSessionBindingEvent event) {
    Logger.getRootLogger().addAppender(this);
  }

  /**
   * The container calls this on removeAttribute, on replacement of the attribute and on session
   * invalidation, so the appender is detached in each case.
   */
  public void valueUnbound(HttpSessionBindingEvent event) {
    Logger.getRootLogger().removeAppender(this);
    close();
  }

  /**
   * Appends to the end of a singly linked chain, so the filters run in the order they were added.
   */
  public void addFilter(Filter newFilter) {
    if (head == null) {
      head = newFilter;
    } else {
      Filter end = head;
      while (end.getNext() != null) {
        end = end.getNext();
      }
      end.setNext(newFilter);
    }
  }

  public Filter getFilter() {
    return head;
  }

  public void clearFilters() {
    head = null;
  }

  /**
   * The first ACCEPT or DENY wins. If every filter is neutral, or there are no filters, the event
   * is accepted.
   */
  private boolean isAcceptedByFilters(LoggingEvent event) {
    for (Filter filter = head; filter != null; filter = filter.getNext()) {
      int result = filter.decide(event);
      if (result == Filter.ACCEPT)
        return true;
      else if (result == Filter.DENY)
        return false;
    }
    return true;
  }

  public void close() {
    releaseThreads();
  }

  public void doAppend(LoggingEvent event) {
    if (isAcceptedByFilters(event)) {
      addEvent(event);
    }
  }

  public String getName() {
    return name;
  }

  public void setErrorHandler(ErrorHandler errorHandler) {
    this.errorHandler = errorHandler;
  }

  public ErrorHandler getErrorHandler() {
    return errorHandler;
  }

  public void setLayout(Layout layout) {
    this.layout = layout;
  }

  public Layout getLayout() {
    return layout;
  }

  public void setName(String name) {
    this.name = name;
  }

  /**
   * Events are stored as LogMessage objects rather than formatted text, so no layout is needed.
   */
  public boolean requiresLayout() {
    return false;
  }
}
