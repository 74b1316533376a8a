/*
 * Joins the structure, composite, sortable and groupable bean contracts over structure nodes into
 * one type, and adds getTreeModel to reach its tree table model.
 */
package com.lantato.tvc.core.structure.model;

import com.lantato.tvc.core.structure.CompositeStructureBean;
import com.lantato.tvc.core.structure.StructureBean;
import com.lantato.tvc.core.structure.StructureBeanNode;
import com.lantato.tvc.core.table.SortableTableBean;
import com.lantato.tvc.core.table.group.GroupableTableBean;

public interface StructureBeanWithModel extends StructureBean, 
    CompositeStructureBean, SortableTableBean<StructureBeanNode>,
    GroupableTableBean<StructureBeanNode>
{
    public TreeTableModel getTreeModel();
}
