/*
 * Structure table bean that loads a root's structure through the view's expander when the root is
 * created, then marks childless nodes as not expandable and collapses them. The root and every
 * structure node it builds are RollUpNodes, whose need for evaluation follows their parents. Any
 * column whose data handler is a RollUpDataHandler is always evaluated, so each node gets the cell
 * that its parent's roll-up reads. Adding a node later keeps the expandable flags in step, and
 * navigating from a row opens another bean of this same class.
 */
package com.lantato.tvc.core.structure.rollup;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.gui.table.Column;
import com.lantato.tvc.core.structure.DefaultStructureBean;
import com.lantato.tvc.core.structure.DefaultStructureBeanNode;
import com.lantato.tvc.core.structure.Expander;
import com.lantato.tvc.core.structure.ExpanderBasedStructureBean;
import com.lantato.tvc.core.structure.StructureBeanNode;
import com.lantato.tvc.core.structure.StructureBeanNodeVisitor;
import com.lantato.tvc.core.table.AbstractTableBean;
import com.lantato.tvc.core.table.NavigationHandler;
import com.lantato.tvc.core.table.TableBean;
import com.lantato.tvc.core.table.TableBeanProxy;
import com.lantato.tvc.core.table.TableData;

import matrix.db.ExpandRelationship;

public class CachedRollUpStructureBean extends DefaultStructureBean {

    /**
     * Only nodes without children lose the expandable flag, so nodes that received children while
     * loading stay expandable.
     */
    private static final StructureBeanNodeVisitor SET_NON_EXPANDABLE = new StructureBeanNodeVisitor() {
        @Override
        public void visit(StructureBeanNode node) {
            if (!node.hasChildren()) {
                node.setExpandable(false);
            }
        }
    };
    
    /**
     * Clears the expanded flag on each node it visits, so the loaded structure starts out
     * collapsed.
     */
    private static final StructureBeanNodeVisitor SET_NOT_EXPANDED = new StructureBeanNodeVisitor() {
        @Override
        public void visit(StructureBeanNode node) {
            node.setExpanded(false);
        }
    };
    
    @Override
    protected StructureBeanNode createRootNode(String rootObjectId) throws TVCException {
        RollUpNode node = new RollUpNode(getNextNodeId(), rootObjectId, this);
        // Loading must run before both visitors, because SET_NON_EXPANDABLE decides on the
        // children that loading added.
        loadStructure(node);
        node.accept(SET_NON_EXPANDABLE);
        node.accept(SET_NOT_EXPANDED);
        return node;
    }
    
    @Override
    public synchronized StructureBeanNode addNode(StructureBeanNode parentNode, String relationshipId, String objectId, boolean from, int index) throws TVCException {
        // The parent gains a child here, so it becomes expandable again even if SET_NON_EXPANDABLE
        // cleared the flag earlier; the new node has no children yet, so it starts as not
        // expandable.
        parentNode.setExpandable(true);
        
        StructureBeanNode node = super.addNode(parentNode, relationshipId, objectId, from, index);
        node.setExpandable(false);
        
        return node;
    }
    
    @Override
    protected StructureBeanNode createStructureNode(String relationshipId, String objectId, boolean from) throws TVCException {
        // Building RollUpNode here as well as in createRootNode lets the parent check in
        // isEvaluationRequired chain through nodes of the same kind.
        return new RollUpNode(getNextNodeId(), relationshipId, objectId, from, this);
    }
    
    @Override
    public boolean isVisualsChangeable() {
        return false;
    }
    
    protected void loadStructure(StructureBeanNode node) throws TVCException {
        // Passes 0 as the level count; if the view's expander is DEFAULT_EXPANDER, whose
        // expandNode is empty, no nodes are added.
        ensureView().getExpander().expandNode(createExpandCtx(), node, 0);
    }
    
    /**
     * Fallback expander whose expand and collapse do nothing, while it reports the COMBINABLE
     * filter mode and support for full and multi-level expansion.
     */
    private static final Expander DEFAULT_EXPANDER = new Expander() {
        @Override
        public FilterMode getFilterMode(ExpanderBasedStructureBean structure) {
            return COMBINABLE;
        }
        
        @Override
        public void expandNode(ExpandCtx ctx, StructureBeanNode node, int levels) throws TVCException {}
        
        @Override
        public void collapseNode(ExpandCtx ctx, StructureBeanNode node) {}
        
        @Override
        public boolean isFullExpandSupported(ExpanderBasedStructureBean structure) {
            return true;
        }
        
        @Override
        public boolean isMultiLevelExpandSupported(ExpanderBasedStructureBean structure) {
            return true;
        }
    };
    
    @Override
    public Expander getDefaultExpander() {
        return DEFAULT_EXPANDER;
    }
    
    public boolean isRollUpColumn(Column column) {
        return column.getDataHandler() instanceof RollUpDataHandler;
    }
    
    @Override
    public boolean isEvaluationForcedFor(Column column) {
        // RollUpCell.rollUp casts each child's cell in the column to RollUpCell, so a roll-up
        // column is evaluated even where the base rule would skip it.
        if (isRollUpColumn(column)) {
            return true;
        } else {
            return super.isEvaluationForcedFor(column);
        }
    }
    
    @Override
    protected NavigationHandler createNavigationHandler(Environment env, String objectId, String relationshipId) throws TVCException {
        return new RollUpNavigationHandler(env, objectId, relationshipId);
    }

    protected static class RollUpNavigationHandler extends AbstractTableBean.DefaultNavigationHandler {
        
        private static final long serialVersionUID = 1L;
        
        protected RollUpNavigationHandler(Environment env, String objectId, String relationshipId) {
            super(env, objectId, relationshipId);
        }

        @Override
        protected TableBean<? extends TableData> createTableBean() throws TVCException {
            // Navigation opens a fresh CachedRollUpStructureBean, so the target also gets roll-up
            // behaviour.
            return new CachedRollUpStructureBean();
        }
    }
    
    private static final class RollUpNode extends DefaultStructureBeanNode {
        
        public RollUpNode(long id, String objectId, TableBeanProxy table) {
            super(id, objectId, table);
        }
        
        public RollUpNode(long id, ExpandRelationship er, TableBeanProxy table) {
            super(id, er, table);
        }
        
        public RollUpNode(long id, String relationshipId, String objectId, boolean from, TableBeanProxy table) {
            super(id, relationshipId, objectId, from, table);
        }
        
        @Override
        public boolean isEvaluationRequired() {
            // A node needs evaluation when it or its parent does; a parent that is also a
            // RollUpNode asks its own parent, so a flagged root makes each node below it in such a
            // chain report true.
            if (super.isEvaluationRequired()) {
                return true;
            } else if (hasParent()) {
                if (getParent().isEvaluationRequired()) {
                    return true;
                }
            }
            
            return false;
        }
    }
}
