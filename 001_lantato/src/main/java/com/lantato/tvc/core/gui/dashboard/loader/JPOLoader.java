/*
 * Calls a JPO through JPOUtils.getObjectList and gathers the id entry from each returned map. It
 * reads "id" for business objects and "id[connection]" for relationships.
 */
package com.lantato.tvc.core.gui.dashboard.loader;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.db.jpo.JPOName;
import com.lantato.tvc.core.db.jpo.JPOUtils;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Uses a JPO to populate business objects which participate in the dashboard.
 */
public class JPOLoader implements Loader {
    
    private final JPOName jpoName; 

    public JPOLoader(JPOName jpoName) {
        this.jpoName = jpoName;
    }
    
    @Override
    public Collection<String> getIds(DashboardLoaderContext ctx) throws TVCException {
        Collection<String> ret = new HashSet<>();
        String key = ctx.isUsesBusinessObject() ? "id" : "id[connection]";
        Environment env = ctx.getDashboardContext().asEnvironment();
        List<Map<Object, Object>> list = JPOUtils.getObjectList(jpoName, env);
        // Maps without the chosen key are skipped, other values are turned into strings with
        // toString, and the HashSet keeps each id once.
        for (Map<Object, Object> item : list) {
            Object id = item.get(key);
            if (id != null) {
                ret.add(id.toString());
            }
        }
        return ret;
    }

}
