/*
 * A grouped view of a table, built from a groupable source according to group definitions. It can
 * be regrouped, can return the table content of one group node, and controls whether groups are
 * sorted by size.
 */
package com.lantato.tvc.core.table.group;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.structure.CompositeStructureBean;
import com.lantato.tvc.core.structure.StructureBeanNode;
import com.lantato.tvc.core.table.TableBean;
import com.lantato.tvc.core.table.TableData;

public interface GroupStructureBean extends 
        CompositeStructureBean, 
        GroupableTableBean<StructureBeanNode>,
        GroupNodeContainer {

    GroupDefInfo[] getGroupDefInfos();

    TableBean<? extends TableData> getGroupContent(GroupNode node,
            Environment environment) throws TVCException;

    GroupableTableBean<? extends TableData> getSource();

    void regroup() throws TVCException;

    boolean hasGroups();

    boolean isSortGroupsBySize();

    void setSortGroupsBySize(boolean b);
    
}
