/*
 * A structure node standing for one group, with its level, size and GroupID.
 */
package com.lantato.tvc.core.table.group;

import com.lantato.tvc.core.structure.StructureBeanNode;

public interface GroupNode extends StructureBeanNode, GroupNodeContainer {

    int getGroupLevel();
    
    int getGroupSize();
    
    GroupID getGroupID();
    
}
