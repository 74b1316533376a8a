package com.lantato.tvc.reportgenerator.def;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.BusinessObjectUtils;
import com.lantato.tvc.core.db.MQLUtils;
import com.lantato.tvc.core.db.MxVersion;
import com.lantato.tvc.core.db.aef.macro.SelectExpressionMacroResolver;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.reportgenerator.ReportDef;

import java.util.ArrayList;
import java.util.List;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.BusinessObjectWithSelectList;

public class ReportDefFinder {

  /**
   * Shared zero-length result, returned instead of null.
   */
  private static final ReportDef[] EMPTY = new ReportDef[0];

  
  
  
  /**
   * Gets a report definition by name.
   * @param name the name of the report to get.
   * @return the named report definition, or <code>null</code> if
   *         no such report has been defined.
   */
  public static ReportDef getByName(String name) throws TVCException {
    return DefinitionCache.getInstance().getReportDef(name);
  }
  
  
  /**
   * Gets a report definition by name and object id.
   * @param name the name of the report definition to get.
   * @param objectId the id of the object to match the filter against.
   * @return the named report definition if it accepts the object.
   * @throws TVCException if an error occurs.
   */
  public static ReportDef getByName(String name, String objectId) throws TVCException {
    ReportDef def = getByName(name);
    if (def != null && isValidFor(def, objectId)) {
      return def;
    }
    return null;
  }
  
  
  
  
  /**
   * Gets all global reports for a (possbly empty) array of reports.
   * 
   * @return obv the global reports, or en empty array if no global reports have been
   * defined.
   * @throws TVCException if an error occurs.
   */
  public static ReportDef[] getGlobalReports() throws TVCException {
    return getGlobalReports(false);
  }
  
  
  
  /**
   * Gets all global reports for a (possbly empty) array of reports.
   * 
   * @return obv the global reports, or en empty array if no global reports have been
   * defined.
   * @throws TVCException if an error occurs.
   */
  public static ReportDef[] getGlobalReports(boolean includeHidden) throws TVCException {
    return DefinitionCache.getInstance().getAll(true, includeHidden);
  }
  
  
  
  
  
  /**
   * Gets all reports (as defined according to filter expression of report definitions)
   * that are available for the object.
   * @param forId the id to check the availability for.
   * @return the reports that are available for the object, an array of zero length
   *         if no reports are available for the object.
   * @throws TVCException if an error occurs.
   */
  public static ReportDef[] getAvailable(String forId) throws TVCException {
    if (forId == null) {
      return EMPTY;
    }
    return getAvailable(StringUtils.toStringArray(forId), false);
  }
  
  
  /**
   * Gets all reports (as defined according to filter expression of report definitions)
   * that are available for the object list.
   * @param forIds the ids to get the available reports for (the reports returned must 
   *               support all objects in the list).
   * @return the reports that are available for the object list, an array of zero length
   *         if no reports are available for the objects.
   * @throws TVCException if an error occurs.
   */
  public static ReportDef[] getAvailable(String[] forIds, boolean includeHidden) throws TVCException {
    return getAvailable(forIds, true, includeHidden);
  }


  
  /**
   * Reports come back in the order the cache lists them. With allMustSatisfy, a report is kept
   * only when every id passes its filter. An empty filter passes every id.
   */
  private static ReportDef[] getAvailable(String[] forIds, boolean allMustSatisfy, boolean includeHidden) throws TVCException {

    if (forIds == null) {
      return EMPTY;
    }
    
    // Hidden reports are fetched too, so the skip below is governed only by includeHidden.
    ReportDef[] rd = DefinitionCache.getInstance().getAll(false, true);
    if (rd == null || rd.length == 0) {
      return EMPTY;
    }
    
    List<ReportDef> available = new ArrayList<ReportDef>();
    
    // One statement is added per definition, hidden ones as a constant false, so that
    // statements.get(j) lines up with rd[j].
    if (MxVersion.isTenSevenOrLater()) {
      
      List<String> statements = new ArrayList<String>();
      
      for (ReportDef element : rd) {
        if (!includeHidden && element.isHidden()) {
          statements.add("evaluate[FALSE]");
        }
        else {
          String filterExpression = ensureParsed(element.getFilterExpression());
          if (filterExpression == null) {
            statements.add("evaluate[TRUE]");
          }
          else {
            statements.add("evaluate[" + MQLUtils.escapeString(filterExpression) + "]");
          }
        }
      }
      
      BusinessObjectWithSelectList bowsl = BusinessObjectUtils.select(forIds, StringUtils.toStringList(statements));      
      for (int j=0; j<statements.size(); j++) {
        String statement = (String)statements.get(j);
        
        int count = 0;
        for (int i=0; i<bowsl.size(); i++) {
          BusinessObjectWithSelect bows = (BusinessObjectWithSelect)bowsl.get(i);
          String value = bows.getSelectData(statement);
          if (StringUtils.isTrue(value)) {
            count++;
          }
          else if (allMustSatisfy) {
            break;
          }
        }
        // With allMustSatisfy false, the count still has to reach the size, so every object must
        // pass anyway.
        if (count == bowsl.size()) {
          available.add(rd[j]);
        }
      }
    }
    else {
      for (ReportDef element : rd) {
        if (!includeHidden && element.isHidden()) {
          continue;
        }
        String filterExpression = ensureParsed(element.getFilterExpression());
        
        int count = 0;
        for (String forId : forIds) {
          if (evaluateExpression(filterExpression, forId)) {
            count++;
          }
          else if (allMustSatisfy) {
            break;
          }
        }
        if (count == forIds.length) {
          available.add(element);
        }
      }
    }
    return (ReportDef[])available.toArray(new ReportDef[available.size()]);
  }
  
  
  /**
   * Returns null for a blank expression, which callers treat as "no filter". Otherwise macros are
   * resolved.
   */
  private static String ensureParsed(String filterExpression) {
    if (StringUtils.isOnlyWhitespaceOrEmpty(filterExpression)) {
      return null;
    }
    return SelectExpressionMacroResolver.parse(filterExpression);
  }




  /**
   * For a single id it is enough that any id passes.
   */
  public static boolean isValidFor(ReportDef def, String id) throws TVCException {
    return isValidFor(def, StringUtils.toStringArray(id), false);
  }
  
  public static boolean isValidFor(ReportDef def, String[] ids) throws TVCException {
    return isValidFor(def, ids, true);
  }
  
  /**
   * With no ids, only global reports are valid. A report with no filter is valid for any ids.
   */
  private static boolean isValidFor(ReportDef def, String[] ids, boolean allMustSatisfy) throws TVCException {
    if (ids == null || ids.length == 0) {
      return def.isGlobal();
    }
  
    String filterExpression = ensureParsed(def.getFilterExpression());
    if (filterExpression == null) {
      return true;
    }
    
    int count = 0;
    
    String evaluate = "evaluate[" + MQLUtils.escapeString(filterExpression) + "]"; 
    
    if (MxVersion.isTenSixOneOrLater()) {
      
      String[] ret = BusinessObjectUtils.select(ids, evaluate);
      
      for (int i=0; i<ret.length; i++) {
        if (StringUtils.isTrue(ret[i])) {
          count++;
        }
        else if (allMustSatisfy) {
          return false;
        }
      }
    }
    else {
    
      for (String id : ids) {

        if (evaluateExpression(filterExpression, id)) {
          count++;
        }
        else if (allMustSatisfy) {
          return false;
        }
      }
    }
    // With all required, every id must pass. Otherwise one passing id is enough.
    return allMustSatisfy ? count == ids.length : count > 0;
  }
  
  
  /**
   * Only an MQL result of "false", ignoring case, rejects the object. A null expression, or any
   * other output, counts as a pass.
   */
  private static boolean evaluateExpression(String expr, String id) throws TVCException {
    if (expr != null) {
      StringBuffer cmd = new StringBuffer()
                           .append("escape evaluate expression \"")
                           .append(MQLUtils.escapeString(expr))
                           .append("\" on bus \"")
                           .append(MQLUtils.escapeString(id))
                           .append("\"");
      if ("false".equalsIgnoreCase(MQLUtils.mql(cmd.toString()).trim())) {
        return false;
      }
    }
    return true;
  }


}
