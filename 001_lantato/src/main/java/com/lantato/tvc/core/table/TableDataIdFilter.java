/*
 * Accepts rows whose getId matches one of the dataId request parameters, which the constructor
 * parses as longs. With no such parameter nothing is accepted, and a non-numeric value makes the
 * constructor throw NumberFormatException.
 */
package com.lantato.tvc.core.table;

import com.lantato.tvc.core.util.RequestUtils;

import javax.servlet.http.HttpServletRequest;

public class TableDataIdFilter implements TableDataFilter {

   private final long[] ids;
   
   public TableDataIdFilter(HttpServletRequest request) {
      String[] arr = RequestUtils.getParameterValues(request, "dataId");
      ids = new long[arr != null ? arr.length : 0];
      for (int i = 0; i < ids.length; i++) {
         ids[i] = Long.parseLong(arr[i]);
      }
   }
   
   public boolean accept(TableData data) {
      if (ids == null || ids.length == 0) {
         return false;
      }
      else {
         for (long id : ids) {
            if (id == data.getId()) {
               return true;
            }
         }
         return false;
      }
   }

}
