/*
 * Evaluates a select expression on each object id of the dashboard context and merges every value
 * found into one set of ids.
 */
package com.lantato.tvc.core.gui.dashboard.loader;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.BusinessObjectUtils;

import java.util.Collection;
import java.util.HashSet;

import matrix.util.StringList;

/**
 * Uses a select to populate business objects which participate in the
 * dashboard.
 */
public class SelectLoader implements Loader {
    
    private final String selectExpression;
    
    public SelectLoader(String selectExpression) {
        this.selectExpression = selectExpression;
    }

    @Override
    public Collection<String> getIds(DashboardLoaderContext ctx) throws TVCException {
        Collection<String> ret = new HashSet<>();
        for (StringList sl : BusinessObjectUtils.selectList(
                ctx.getDashboardContext().getObjectIds(), selectExpression)) {
            // Each object yields one list that may hold several values; null lists are skipped,
            // and the HashSet keeps a value seen on several objects only once.
            if (sl != null) {
                for (int i = 0; i < sl.size(); i++) {
                    ret.add((String) sl.get(i));
                }
            }
        }
        return ret;
    }

}
