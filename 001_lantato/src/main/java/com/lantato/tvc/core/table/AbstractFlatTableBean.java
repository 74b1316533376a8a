/*
 * Flat table bean that holds its entries in a Vector in insertion order, with each entry built by
 * subclass factories from id arrays or maps. Each addition passes through addTableData(TableData),
 * which fires one content-added event per entry; removals fire a removed event and clearing fires
 * a cleared event. The set methods clear and then add. The load methods fetch from an inquiry or a
 * JPO, clear unless appending, and then add, while sort reorders the list in place with a
 * TableDataComparator.
 */
package com.lantato.tvc.core.table;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.db.inquiry.Inquiry;
import com.lantato.tvc.core.db.inquiry.ListResult;
import com.lantato.tvc.core.db.jpo.JPOName;
import com.lantato.tvc.core.db.jpo.JPOUtils;
import com.lantato.tvc.log4j.Logger;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public abstract class AbstractFlatTableBean extends AbstractSortableTableBean<TableData> implements FlatTableBean {
    
    private static final Logger logger = Logger.getLogger(AbstractFlatTableBean.class);
    
    private Vector<TableData> dataList;

    public AbstractFlatTableBean() {
        this.dataList = new Vector<TableData>();
    }
    
    @Override
    protected void onClone(TableBean<TableData> copy) {
        super.onClone(copy);
        
        // The clone gets its own new Vector filled with copies made by copy(clone), so adding or
        // removing entries in one bean does not change the other's list.
        AbstractFlatTableBean clone = (AbstractFlatTableBean) copy;
        if (dataList != null) {
            clone.dataList = new Vector<TableData>();
            for (int i = 0; i < this.dataList.size(); i++) {
                TableData data = this.dataList.get(i);
                clone.dataList.add(data.copy(clone));
            }
        }
    }
    
    @Override
    public synchronized void clearTableData() {
        // Clearing an empty table fires no event.
        if (!dataList.isEmpty()) {
            dataList.clear();
            fireTableContentCleared();
        }
    }
    
    @Override
    public synchronized void addTableData(List<Map<Object, Object>> mapList) {
        Iterator<Map<Object, Object>> itr = mapList.iterator();
        while (itr.hasNext()) {
            Map<Object, Object> m = itr.next();
            // Each map becomes one entry in list order, with its own added event.
            addTableData(createTableData(m));
        }
    }
    
    public synchronized void addTableData(TableData tableData) {
        dataList.add(tableData);
        fireTableContentAdded(tableData);
    }
    
    @Override
    public synchronized void addTableData(String[] objectId) {
        addTableData(null, objectId);
    }

    @Override
    public synchronized void addTableData(String[] relationshipId, String[] objectId) {
        if (objectId != null) {
            // Reserves room for all new entries before the adds, so the Vector does not grow
            // repeatedly.
            dataList.ensureCapacity(dataList.size() + objectId.length);
            
            if (relationshipId != null) {
                if (objectId.length != relationshipId.length) {
                    // The lengths are checked before any entry is added, so relationships [r1, r2]
                    // with objects [o1] throw and leave the entries unchanged.
                    throw new IllegalArgumentException(String.format("length mismatch [objects=%s, relationships=%d]", objectId.length, relationshipId.length));
                }
                
                for (int i = 0; i < objectId.length; i++) {
                    addTableData(createTableData(relationshipId[i], objectId[i]));
                }
            } else {
                // Object ids without relationship ids become entries with a null relationship id.
                for (String oid : objectId) {
                    addTableData(createTableData(null, oid));
                }
            }
        } else if (relationshipId != null) {
            // Only relationship ids were given, so entries get a null object id; when both arrays
            // are null nothing is added.
            dataList.ensureCapacity(dataList.size() + relationshipId.length);
            
            for (String relId : relationshipId) {
                addTableData(createTableData(relId, null));
            }
        }
    }
    
    @Override
    public synchronized TableData addTableData(String relationshipId, String objectId) {
        TableData data = createTableData(relationshipId, objectId);
        addTableData(data);
        return data;
    }
    
    @Override
    public synchronized void setTableData(List<Map<Object, Object>> mapList) {
        clearTableData();
        addTableData(mapList);
    }
    
    @Override
    public synchronized void setTableData(String[] objectId) {
        setTableData(null, objectId);
    }
    
    @Override
    public synchronized void setTableData(String[] relationshipId, String[] objectId) {
        clearTableData();
        addTableData(relationshipId, objectId);
    }
    
    @Override
    public Iterator<TableData> getTableData() {
        final Iterator<TableData> i = dataList.iterator();
        return new Iterator<TableData>() {
            // Remembers the entry last returned by next, so remove can fire a removed event for it
            // after deleting it from the list.
            TableData data;

            @Override
            public boolean hasNext() {
                return i.hasNext();
            }

            @Override
            public TableData next() {
                return data = i.next();
            }

            @Override
            public void remove() {
                i.remove();
                fireTableContentRemoved(data);
            }
        };
    }
    
    @Override
    public void removeTableData(TableData data) {
        // Fires an event only when the entry was present, matched by equals.
        if (dataList.remove(data)) {
            fireTableContentRemoved(data);
        }
    }
    
    @Override
    public TableData getTableDataAt(int index) {
        return dataList.get(index);
    }
    
    @Override
    public int getTableDataCount() {
        return dataList.size();
    }
    
    @Override
    public boolean isInquirySupported(Inquiry inquiry) {
        return inquiry.canEvaluateList();
    }
    
    @Override
    public synchronized void loadFromInquiry(Inquiry inquiry, Environment env, boolean append) throws TVCException {
        // The list is evaluated before clearing, so when evaluateList throws the current entries
        // remain.
        ListResult listRes = inquiry.evaluateList(env);
        
        if (!append) {
            clearTableData();
        }
        
        addTableData(listRes.getRelationshipId(), listRes.getObjectId());
    }

    @Override
    public synchronized void loadFromJPO(JPOName name, Environment env, boolean append) throws TVCException {
        List<Map<Object, Object>> mapList = JPOUtils.getObjectList(name, env);
        if (!append) {
            clearTableData();
        }
        
        // A null JPO result is only logged; when not appending, the table has already been cleared
        // and stays empty.
        if (mapList == null) {
            logger.warn("The JPO returned null [jpo=" + name + "]");
        } else {
            addTableData(mapList);
        }
    }
    
    @Override
    public synchronized void sort(Environment env) throws TVCException {
        // Sorts the list in place; this method fires no content event.
        Collections.sort(dataList, new TableDataComparator(this));
    }

    /**
     * Factory for one entry; either id may be null, as the array overload passes.
     */
    protected abstract TableData createTableData(String relationshipId, String objectId);
    
    protected abstract TableData createTableData(Map<Object, Object> map);
    
}
