/*
 * Read-only view of one autocomplete request for handlers: the servlet request, object and
 * relationship ids, search text, matching flags, result limit, and extra arguments as strings or
 * lists.
 */
package com.lantato.tvc.core.gui.autocomplete;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public interface AutoCompleteContext {
    HttpServletRequest getRequest();
    String getObjectId();
    String getRelationshipId();
    String getQuery();
    boolean isLocalize();
    boolean isContains();
    boolean isCaseSensitive();
    int getLimit();
    Map<String, Object> getArgs();
    String getArg(String name);
    List<String> getArgList(String name);
}
