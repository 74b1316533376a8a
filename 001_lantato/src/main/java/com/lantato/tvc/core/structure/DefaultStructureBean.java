/*
 * A general-purpose expander-based structure bean that, unlike the configurable variant, lets the
 * visuals as well as the table and view be changed. Navigating opens a new bean of this class
 * rooted at the target relationship and object.
 */
package com.lantato.tvc.core.structure;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.table.AbstractTableBean;
import com.lantato.tvc.core.table.NavigationHandler;
import com.lantato.tvc.core.table.TableBean;
import com.lantato.tvc.core.table.TableData;

public class DefaultStructureBean extends ExpanderBasedStructureBean {
    
    public DefaultStructureBean() {
        setVisualsChangeable(true);
        setTableChangeable(true);
        setViewChangeable(true);
    }

    /**
     * Per-node filter hooks; both return an empty string here, so no node-specific object or
     * relationship filter is applied.
     */
    public String getObjectWhereClause(StructureBeanNode node) {
        return "";
    }
    
    public String getRelationshipWhereClause(StructureBeanNode node) {
        return "";
    }

    @Override
    protected NavigationHandler createNavigationHandler(Environment env, String objectId, String relationshipId) throws TVCException {
        return new NavigationHandlerImpl(env, objectId, relationshipId);
    }

    /**
     * Creates the navigation target as a fresh bean with only its root set; no other settings are
     * copied.
     */
    private static final class NavigationHandlerImpl extends AbstractTableBean.DefaultNavigationHandler {

        private static final long serialVersionUID = 1L;

        public NavigationHandlerImpl(Environment env, String objectId, String relationshipId) {
            super(env, objectId, relationshipId);
        }
        
        @Override
        protected TableBean<? extends TableData> createTableBean() throws TVCException {
            final DefaultStructureBean dsb = new DefaultStructureBean();
            dsb.setRoot(getRelationshipId(), getObjectId());
            return dsb;
        }

    }

}
