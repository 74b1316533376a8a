/*
 * Collects the object or relationship ids of the rows that a named data set loads for the current
 * dashboard. It looks the data set up by name and loads it with the dashboard's environment and
 * parameters. It then walks the visible rows and picks the id kind the loader context asks for.
 */
package com.lantato.tvc.core.gui.dashboard.loader;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.db.dataset.DataSet;
import com.lantato.tvc.core.db.dataset.DataSetFactory;
import com.lantato.tvc.core.table.TableBean;
import com.lantato.tvc.core.table.TableData;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * Identifies all Business Objects affected by a given Data Set.
 * 
 * The dashboard parameters, extended with the "dashboardId" parameter, are
 * passed to the data set when it is loaded.
 * 
 */
public class DataSetLoader implements Loader {
    
    private final String dataSet;
    
    public DataSetLoader(String dataSet) {
        this.dataSet = dataSet;
    }

    @Override
    public Collection<String> getIds(DashboardLoaderContext ctx) throws TVCException {
        DataSetFactory dfm = DataSetFactory.getInstance();
        DataSet ds = dfm.get(dataSet);
        // An unknown data set name makes the method return null rather than an empty collection.
        if (ds != null) {
            Environment env = ctx.getDashboardContext().asEnvironment();
            Map<String, String[]> params = ctx.getDashboardContext().getParameters();
            String dId = ctx.getDashboardContext().getID();
            // The dashboard id is put into the map obtained from the context before loading, so
            // the data set can read it as dashboardId.
            params.put("dashboardId", new String[] { dId });
            TableBean<?> t = ds.load(env, params);     
            // The HashSet drops repeated ids, so rows sharing one object count once and row order
            // is not kept.
            Collection<String> s = new HashSet<>();
            Iterator<? extends TableData> itr = (Iterator<? extends TableData>) t.getVisibleTableData();
            while (itr.hasNext()) {
                TableData td = itr.next();
                String id = ctx.isUsesBusinessObject() ? td.getObjectId() : td.getRelationshipId();
                if (id != null) {
                    s.add(id);
                }
            }
            return s;
        }
        return null;
    }

}
