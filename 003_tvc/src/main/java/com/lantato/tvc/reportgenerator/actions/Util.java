package com.lantato.tvc.reportgenerator.actions;

import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.util.CollectionUtils;
import com.lantato.tvc.core.util.CompareUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.reportgenerator.Report;
import com.lantato.tvc.reportgenerator.ReportDef;
import com.lantato.tvc.reportgenerator.concurrent.Handle;
import com.lantato.tvc.reportgenerator.output.OutputHandler;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Static helpers for the report generator actions; the private constructor and abstract modifier
 * together keep the class from being instantiated.
 */
public abstract class Util {
  
  private static final Logger logger = Logger.getLogger(Util.class);
  
  private Util() {}

  /**
   * These parameter names are built-in MX/EMX parameters that we don't bother
   * to handle with {@link Report#handleParameters(String,String[])}
   * by default.
   */
  private static final List<String> UNHANDLED_PARAMS = Arrays.asList("ticket","objectId","parentOID","emxTableRowId");
  
  
  /**
   * Some parameters from the incoming request are passed to the report
   * instance. But only those that the report's creator has chosen to handle. 
   * @param request the request to append parameters from (except built-in parameters, such as "objectId" etc.
   * @param r the report to append parameters to
   */
  public static void appendCustomParams(HttpServletRequest request, Report r) {
    if (logger.isDebugEnabled()) {
      logger.debug("About to populate report instance with parameters from the current request...");
    }
    Enumeration<?> e = request.getParameterNames();
    while (e.hasMoreElements()) {
      String name = (String) e.nextElement();
      // Built-in parameters are skipped here, so a report never sees "ticket", "objectId",
      // "parentOID" or "emxTableRowId" through handleParameters.
      if (UNHANDLED_PARAMS.contains(name)) {
        continue;
      }
      // All values are passed as an array, so a parameter repeated in the query string reaches the
      // report once with every value.
      String[] values = request.getParameterValues(name);
      r.handleParameters(name, values);
    }
  }
  
  
  /**
   * Determine if the input Report has output handler at runtime
   *  
   * @param report the report to check against
   * @return true if instance has output handler, false otherwise
   */
  public static boolean hasOutputHandler(Report report) {
	  // A null or empty array counts as no handler, and so does an array whose handlers are all
	  // disabled.
	  OutputHandler[] oh = report.getOutputHandlers();
	  if ( oh == null || oh.length <= 0) {
		  return false;
	  }
	  for (OutputHandler element : oh) {
		  
		  if (element.isEnabled()) {
			  return true;
		  }
	  }
	  return false;
  }

  /**
   * Attempts to retrieve the session ticket from the given request.
   * The ticket may be included as a path element on pretty URLs. E.g.
   * <pre>http://localhost:8080/my-app/my-ticket/</pre>
   * @param request the incoming request
   * @return the ticket if found, else {@code null}
   */
  public static String getTicket(HttpServletRequest request) {
    String ticket = request.getParameter("ticket");
    // A request parameter wins over a request attribute of the same name; the path is only
    // searched when both are absent.
    if (ticket == null) ticket = (String) request.getAttribute("ticket");
    if (ticket == null) {
      //let's see if we can find an active report session in the path
      String path = (String) request.getAttribute("javax.servlet.include.path_info");
      if (path == null) path = request.getPathInfo();
      if (path != null && path.length() > 0) {
        // This creates a session when none exists yet.
        HttpSession session = request.getSession();
        // Empty segments from repeated slashes are skipped by the tokenizer; the first segment
        // naming a SessionData attribute is taken as the ticket, so "/a/t1/t2" yields "t1" if both
        // t1 and t2 are sessions.
        StringTokenizer segments = new StringTokenizer(path, "/", false);
        while (segments.hasMoreTokens()) {
          String seg = segments.nextToken();
          Object o = session.getAttribute(seg);
          if (o != null && o instanceof SessionData) {
            ticket = seg;
            break;
          }
        }
      }
    }
    return ticket;
  }
  
  
  /**
   * Count the number of reports in the specified request that are currently running.
   * A report is currently running if it has a {@code SessionData} instance in the session
   * and if a {@code Handle} is attached to it that is not marked as completed. 
   * 
   * @param request the incoming request
   * @return the number of currently running reports in this session
   */
  public static int countActive(HttpServletRequest request) {
    int count = 0;
    HttpSession session = request.getSession();
    // Holding the session lock keeps the attribute enumeration steady against other requests of
    // the same session that lock it too.
    synchronized (session) {
      Enumeration<?> e = session.getAttributeNames();
      while (e.hasMoreElements()) {
        Object o = session.getAttribute((String)e.nextElement());
        if (o instanceof SessionData) {
          SessionData d = (SessionData)o;
          Handle h = d.getHandle();
          // A SessionData without a handle is not counted as running.
          if (h != null && !h.isComplete()) {
            count++;
          }
        }
      }
    }
    return count;
  }
  
  
  private static final class BySortOrder implements Comparator<ReportDef> {
    private final boolean ascending;
    
    private BySortOrder(boolean ascending) {
      this.ascending = ascending;
    }
    
    public int compare(ReportDef r1, ReportDef r2) {
      // Plain subtraction overflows for sort orders far apart, e.g. Integer.MAX_VALUE - (-1), and
      // then gives the wrong sign.
      int value = r1.getSortOrder() - r2.getSortOrder();
      return ascending ? value : -value;
    }
  }
  
  
  private static final class ByName implements Comparator<ReportDef> {
    private final boolean ascending;
    
    private ByName(boolean ascending) {
      this.ascending = ascending;
    }
    
    public int compare(ReportDef r1, ReportDef r2) {
      int value = CompareUtils.compare(r1.getName(), r2.getName());
      return ascending ? value : -value;
    }
  }
  
  
  private static final class ByDisplayName implements Comparator<ReportDef> {
    private final boolean ascending;
    private final Locale locale;
    
    private ByDisplayName(boolean ascending, Locale locale) {
      this.ascending = ascending;
      this.locale = locale;
    }
    
    public int compare(ReportDef r1, ReportDef r2) {
      int value = CompareUtils.compare(r1.getDisplayName(locale), r2.getDisplayName(locale));
      return ascending ? value : -value;
    }
  }
  
  
  private static final class ByFormat implements Comparator<ReportDef> {
    private final boolean ascending;
    private final Locale locale;
    
    private ByFormat(boolean ascending, Locale locale) {
      this.ascending = ascending;
      this.locale = locale;
    }
    
    public int compare(ReportDef r1, ReportDef r2) {
      int value = CompareUtils.compare(getOutputFormat(locale, r1), getOutputFormat(locale, r2));
      return ascending ? value : -value;
    }
    
    /**
     * Falls back to the raw output format when the localized one is blank, so reports without a
     * displayed format still group by format.
     */
    private String getOutputFormat(Locale locale, ReportDef r) {
      String fmt = r.getDisplayedOutputFormat(locale);
      if (StringUtils.isOnlyWhitespaceOrEmpty(fmt)) {
        fmt = r.getOutputFormat();
      }
      return fmt;
    }
  }
  
  
  /**
   * Sort an array of report definitions.
   * 
   * @param locale the user locale
   * @param defs the array of reports to sort, may be null
   * @return the input array, sorted in place unless it was null
   */
  public static ReportDef[] sort(Locale locale, ReportDef[] defs) {
    if (defs != null) {
      // Keys are compared lower case, so "Format" and "FORMAT" both select the format comparator.
      // The default sorts by format, then by display name.
      String sortBy = StringUtils.toLowerCase(TVCSystem.getInstance().
        getProperty("tvc.reportgenerator.sortReportsBy", "format,displayname"));
      if (StringUtils.isOnlyWhitespaceOrEmpty(sortBy) || "none".equals(sortBy)) {
        return defs;
      }
      else {
        List<Comparator<ReportDef>> comparators = new LinkedList<Comparator<ReportDef>>();
        // Either ',' or '|' separates keys; the order of the keys is the sort priority, the first
        // key deciding ties last.
        String[] sortProperties = StringUtils.split(sortBy, ",|");
        for (String s : sortProperties) {
          boolean asc = true;
          // A leading '!' reverses that key, e.g. "!sortorder,name" puts higher sort orders first
          // and breaks ties by ascending name.
          if (s.startsWith("!")) {
            asc = false;
            s = s.substring(1);
          }
          if ("sortorder".equals(s)) {
            comparators.add(new BySortOrder(asc));
          }
          else if ("displayname".equals(s)) {
            comparators.add(new ByDisplayName(asc, locale));
          }
          else if ("format".equals(s)) {
            comparators.add(new ByFormat(asc, locale));
          }
          else if ("name".equals(s)) {
            comparators.add(new ByName(asc));
          }
          else {
            logger.info("Unknown sort-by property: "+s);
          }
        }
        // If every key was unknown, ascending name is used rather than leaving the array unsorted.
        if (comparators.isEmpty()) {
          //adds by name as default comparator
          comparators.add(new ByName(true));
        }
        CollectionUtils.multiSort(defs, comparators);
      }
    }
    return defs;
  }
}
