/*
 * Loads XML tables named by a string through the TVC resource locator. canLoadTable accepts a name
 * only when the table resource type recognizes it and the locator reports that it exists.
 * createTableDef returns one cached ResourceBasedXMLTableDef per name, so every lookup of that
 * name shares the same definition and its modification stamp. getAvailableTableNames copies the
 * locator's names for this type into a new list.
 */
package com.lantato.tvc.core.gui.table.impl.xml;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.res.DefaultResourceDefType;
import com.lantato.tvc.core.res.ResourceDefType;
import com.lantato.tvc.core.util.ObjectCache;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ResourceLoader extends XMLLoader {

    /**
     * The resource type that is provided for tables (here in XML format).
     * 
     */
    public static final ResourceDefType RESOURCE_TYPE = new DefaultResourceDefType("table");

    /**
     * Static, so all loader instances share it; keyed by table name.
     */
    private static final ObjectCache<String, ResourceBasedXMLTableDef> CACHE = new ObjectCache<String, ResourceBasedXMLTableDef>("table");

    @Override
    public List<String> getAvailableTableNames() {
        Iterator<String> itr = TVCSystem.getInstance().getResourceLocator().getDefinitionResourceNames(RESOURCE_TYPE);
        List<String> retval = new ArrayList<String>();
        while (itr.hasNext()) {
            retval.add(itr.next());
        }
        return retval;
    }

    @Override
    public boolean canLoadTable(Object tableResource) {
        if (tableResource instanceof String) {
            String name = (String) tableResource;
            // Unrecognized names return false without asking the locator whether the resource
            // exists.
            if (RESOURCE_TYPE.isRecognized(name)) {
                return TVCSystem.getInstance().getResourceLocator().exists(RESOURCE_TYPE, name);
            }
        }
        return false;
    }

    @Override
    protected XMLTableDef createTableDef(Object tableResource) throws TVCException {
        if (tableResource instanceof String) {
            String name = (String) tableResource;
            ResourceBasedXMLTableDef def = CACHE.get(name);
            
            // The unlocked lookup lets cache hits skip the lock; only on a miss is the cache
            // locked, so two threads cannot each create a definition for one name.
            if (def==null) {
                synchronized (CACHE) {
                    // Re-check after synchronized
                    def = CACHE.get(name);
                    if (def==null) {
                        // Ensure that only one instance is used so that development
                        // mode reloading will work as expected!
                        def = new ResourceBasedXMLTableDef(name);
                        CACHE.set(name, def);
                    }
                }
            }
            
            return def;
        }
        // Non-String resources give null, which loadTable and getDisplayName in XMLLoader turn
        // into a NullPointerException.
        return null;
    }

}
