/*
 * Builds a flat table whose rows are DefaultTableData objects. Each row is created from a
 * relationship and object id pair or from an evaluator-style map, and takes the next id from this
 * bean's generator. Navigating from a row opens a DefaultStructureBean rooted at that row's
 * relationship and object. The constructor locks the visuals while still letting the table and the
 * view change.
 */
package com.lantato.tvc.core.table;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.structure.DefaultStructureBean;

import java.util.Map;

/**
 * Default implementation of {@link FlatTableBean}
 *
 */
public class DefaultFlatTableBean extends AbstractFlatTableBean {
    
    /**
     * A non-static field, so each bean instance has its own generator, shared by both
     * createTableData overloads.
     */
    private final TableDataIdGenerator GENERATOR = new TableDataIdGenerator();
    
    public DefaultFlatTableBean() {

        setVisualsChangeable(false);
        setTableChangeable(true);
        setViewChangeable(true);
        
    }

    @Override
    protected TableData createTableData(String relationshipId, String objectId) {
        return new DefaultTableData(GENERATOR.getNextDataId(), relationshipId, objectId, this);
    }
    
    @Override
    protected TableData createTableData(Map<Object,Object> map) {
        return new DefaultTableData(GENERATOR.getNextDataId(), map, this);
    }
    
    @Override
    protected NavigationHandler createNavigationHandler(Environment env, final String objectId, final String relationshipId) throws TVCException {
        // The handler keeps the row's object and relationship ids for the bean it creates when
        // navigation happens.
        return new NavigationHandlerImpl(env, objectId, relationshipId);
    }
    
    private static class NavigationHandlerImpl extends AbstractTableBean.DefaultNavigationHandler {
        
        private static final long serialVersionUID = 1L;

        protected NavigationHandlerImpl(Environment env, String objectId, String relationshipId) {
            super(env, objectId, relationshipId);
        }
        
        @Override
        protected TableBean<? extends TableData> createTableBean() throws TVCException {
            // The target table is a new structure bean rooted at the navigated row's relationship
            // and object ids.
            DefaultStructureBean dsb = new DefaultStructureBean();
            dsb.setRoot(getRelationshipId(), getObjectId());
            return dsb;
        }


        
    }
    
    
}
