/*
 * Implements the convenience overloads of DataSelectHelper by forwarding them to the select
 * variants that take every argument, which subclasses supply. Two-argument forms pass
 * businessObjectSelect as true. The value-returning forms run one select and read the statement's
 * value or values from the returned DataSelect. The map-building forms run a multi-object select
 * and pair each id with the result at the same position, after checking that the result count
 * matches the id count.
 */
package com.lantato.tvc.core.db.jdl.impl;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.jdl.DataSelect;
import com.lantato.tvc.core.db.jdl.DataSelectHelper;
import com.lantato.tvc.core.db.jdl.DataSelectList;
import com.lantato.tvc.core.db.select.Statement;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import matrix.util.StringList;

public abstract class DataSelectHelperBase implements DataSelectHelper {
   @Override
   public String selectValue(String id, Statement statement, boolean businessObjectSelect) throws TVCException {
      // Runs a full select for this one statement and reads its single value from the result, so
      // reading several statements of one object this way issues one select per call.
      return select(id, statement, businessObjectSelect).getSelectValue(statement);
   }

   @Override
   public String selectValue(String id, Statement statement) throws TVCException {
      // Defaults businessObjectSelect to true, as every two-argument overload in this class does.
      return selectValue(id, statement, true);
   }

   @Override
   public Iterator<String> selectValues(String id, Statement statement, boolean businessObjectSelect)
         throws TVCException {
      return select(id, statement, businessObjectSelect).getSelectValues(statement);
   }

   @Override
   public Iterator<String> selectValues(String id, Statement statement) throws TVCException {
      return selectValues(id, statement, true);
   }

   @Override
   public String[] selectValuesAsArray(String id, Statement statement, boolean businessObjectSelect)
         throws TVCException {
      return select(id, statement, businessObjectSelect).getSelectValuesAsArray(statement);
   }

   @Override
   public String[] selectValuesAsArray(String id, Statement statement) throws TVCException {
      return selectValuesAsArray(id, statement, true);
   }

   @Override
   public List<String> selectValuesAsList(String id, Statement statement, boolean businessObjectSelect)
         throws TVCException {
      return select(id, statement, businessObjectSelect).getSelectValuesAsList(statement);
   }

   @Override
   public List<String> selectValuesAsList(String id, Statement statement) throws TVCException {
      return selectValuesAsList(id, statement, true);
   }

   @Override
   public DataSelect select(String id, Statement statement) throws TVCException {
      return select(id, statement, true);
   }

   @Override
   public DataSelect select(String id, String statement) throws TVCException {
      return select(id, statement, true);
   }

   @Override
   public String selectValue(String id, String statement, boolean businessObjectSelect) throws TVCException {
      // The String forms mirror the Statement forms above; the same statement text is handed both
      // to select and to the getter that reads from the result.
      return select(id, statement, businessObjectSelect).getSelectValue(statement);
   }

   @Override
   public String selectValue(String id, String statement) throws TVCException {
      return selectValue(id, statement, true);
   }

   @Override
   public Iterator<String> selectValues(String id, String statement, boolean businessObjectSelect) throws TVCException {
      return select(id, statement, businessObjectSelect).getSelectValues(statement);
   }

   @Override
   public Iterator<String> selectValues(String id, String statement) throws TVCException {
      return selectValues(id, statement, true);
   }

   @Override
   public String[] selectValuesAsArray(String id, String statement, boolean businessObjectSelect) throws TVCException {
      return select(id, statement, businessObjectSelect).getSelectValuesAsArray(statement);
   }

   @Override
   public String[] selectValuesAsArray(String id, String statement) throws TVCException {
      return selectValuesAsArray(id, statement, true);
   }

   @Override
   public List<String> selectValuesAsList(String id, String statement, boolean businessObjectSelect)
         throws TVCException {
      return select(id, statement, businessObjectSelect).getSelectValuesAsList(statement);
   }

   @Override
   public List<String> selectValuesAsList(String id, String statement) throws TVCException {
      return selectValuesAsList(id, statement, true);
   }

   /**
    * Array forms select several statements for one object, giving a DataSelect, or for several
    * objects, giving a DataSelectList, in a single select call.
    */
   @Override
   public DataSelect select(String id, Statement[] statements) throws TVCException {
      return select(id, statements, true);
   }

   @Override
   public DataSelect select(String id, String[] statements) throws TVCException {
      return select(id, statements, true);
   }

   @Override
   public DataSelectList select(String[] ids, Statement[] statements) throws TVCException {
      return select(ids, statements, true);
   }

   @Override
   public DataSelectList select(String[] ids, String[] statements) throws TVCException {
      return select(ids, statements, true);
   }

   @Override
   public DataSelectList select(String[] ids, StringList statements, boolean businessObjectSelect) throws TVCException {
      // The cast makes overload resolution pick the List<String> variant; without it the call
      // would resolve to this same method and recurse.
      return select(ids, (List<String>) statements, businessObjectSelect);
   }

   @Override
   public DataSelectList select(String[] ids, String statement) throws TVCException {
      return select(ids, statement, true);
   }

   @Override
   public DataSelectList select(String[] ids, Statement statement) throws TVCException {
      return select(ids, statement, true);
   }

   @Override
   public Map<String, DataSelect> selectToMap(String[] ids, Statement[] statements, boolean businessObjectSelect,
         Map<String, DataSelect> rv) throws TVCException {
      // A caller's map rv is filled and returned as is, so results of several calls can be
      // collected into one map; a null rv makes addToMap create a new HashMap.
      DataSelectList list = select(ids, statements, businessObjectSelect);
      return addToMap(ids, list, rv);
   }

   @Override
   public Map<String, DataSelect> selectToMap(String[] ids, Statement[] statements, boolean businessObjectSelect)
         throws TVCException {
      return selectToMap(ids, statements, businessObjectSelect, null);
   }

   @Override
   public Map<String, DataSelect> selectToMap(String[] ids, Statement[] statements, Map<String, DataSelect> rv)
         throws TVCException {
      return selectToMap(ids, statements, true, rv);
   }

   @Override
   public Map<String, DataSelect> selectToMap(String[] ids, Statement[] statements) throws TVCException {
      return selectToMap(ids, statements, true, null);
   }

   @Override
   public Map<String, String> selectToValueMap(String[] ids, Statement statements, boolean businessObjectSelect,
         Map<String, String> rv) throws TVCException {
      // Wraps the single statement in an array to reuse the multi-statement select, then keeps
      // only that statement's value for each id.
      DataSelectList list = select(ids, new Statement[] { statements }, businessObjectSelect);
      return addValueToMap(ids, list, statements, rv);
   }

   /**
    * Pairs ids[i] with the i-th DataSelect, so the pairing assumes the list keeps the order of the
    * ids passed to select.
    */
   private static Map<String, DataSelect> addToMap(String[] ids, DataSelectList list, Map<String, DataSelect> rv)
         throws TVCException {
      // Example: two ids but one result throws "Select returned 1 results but the expected number
      // of results was 2" before the map is touched.
      if (ids.length != list.getSize()) {
         throw new TVCException(
               "Select returned " + list.getSize() + " results but the expected number of results was " + ids.length);
      }
      if (rv == null) {
         rv = new HashMap<>();
      }
      for (int i = 0; i < ids.length; i++) {
         // A duplicate id overwrites the earlier entry with the later index's data, so the map can
         // end up with fewer entries than ids.
         rv.put(ids[i], list.getSelectedData(i));
      }
      return rv;
   }

   /**
    * Same count check and pairing as addToMap, but stores only the statement's single value for
    * each id instead of the whole DataSelect.
    */
   private static Map<String, String> addValueToMap(String[] ids, DataSelectList list, Statement statement,
         Map<String, String> rv) throws TVCException {
      if (ids.length != list.getSize()) {
         throw new TVCException(
               "Select returned " + list.getSize() + " results but the expected number of results was " + ids.length);
      }
      if (rv == null) {
         rv = new HashMap<>();
      }
      for (int i = 0; i < ids.length; i++) {
         rv.put(ids[i], list.getSelectedData(i).getSelectValue(statement));
      }
      return rv;
   }
}
