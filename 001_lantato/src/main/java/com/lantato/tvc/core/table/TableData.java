/*
 * Row contract for table beans. Each row is also a Map<Object,Object>, so keyed data can sit next
 * to cells, which can be looked up by Column, by handle or by order. OBJECT_ID_KEY and
 * RELATIONSHIP_ID_KEY name the keys for the object id and relationship id columns.
 * TableCalculations reads numbers through getCell(Column), and TableDataIdFilter compares rows
 * using getId.
 */
package com.lantato.tvc.core.table;

import com.lantato.tvc.core.gui.table.Cell;
import com.lantato.tvc.core.gui.table.Column;
import com.lantato.tvc.core.gui.table.Row;
import com.lantato.tvc.core.gui.table.TableClient;

import java.util.Map;

public interface TableData extends TableClient.Entry,Map<Object,Object> {
   
   /**
    * TableData key for identifying objectId column.
    */
   public final static String OBJECT_ID_KEY = "id";
   
   /**
    * TableData key for identifying relationship id column.
    */
   public final static String RELATIONSHIP_ID_KEY = "id[connection]";
   
   TableData copy(TableBeanProxy proxy);
   
   long getId();
   
   String  getObjectId();
   void    setObjectId(String objectId);
   
   String  getRelationshipId();
   void    setRelationshipId(String relationshipId);

   /**
    * Returns tableRow associated with this data.
    * 
    * @return Row
    */
   Row getRow();
   
   Cell   getCell(Column column);   
   Cell   getCell(String handle);   
   Cell   getCell(int order);
   
   Object getData(Object key);
   void   putData(Object key, Object value); 
   
   boolean isEvaluationRequired();
   void    setEvaluationRequired(boolean evaluationNeeded);
   
   void   accept(TableDataVisitor visitor);
}
