/*
 * Sorts structure nodes so that every group node comes before every plain node. Pairs of groups
 * are ordered through GroupID.groupCompare, using their sizes and the size-sorting flag. Pairs of
 * plain nodes go to the wrapped comparator.
 */
package com.lantato.tvc.core.table.group;

import com.lantato.tvc.core.structure.StructureBeanNode;

import java.util.Comparator;

public class GroupNodeComparator implements Comparator<StructureBeanNode> {

    /**
     * Consulted only when neither node is a group node.
     */
    private final Comparator<? super StructureBeanNode> comparator;
    private final boolean sortBySize;
    
    
    public GroupNodeComparator(
            final Comparator<? super StructureBeanNode> comparator) {
        // The one-argument form sorts groups by size.
        this(comparator, true);
    }

    public GroupNodeComparator(
            final Comparator<? super StructureBeanNode> comparator,
            final boolean sortBySize) {
        if (comparator == null) throw new NullPointerException();
        this.comparator = comparator;
        this.sortBySize = sortBySize;
    }
    
    @Override
    public int compare(final StructureBeanNode o1, final StructureBeanNode o2) {
        final boolean isGroupNode1 = (o1 instanceof GroupNode); 
        final boolean isGroupNode2 = (o2 instanceof GroupNode);
        if (isGroupNode1 && isGroupNode2) {
            return compareGroupNodes((GroupNode) o1, (GroupNode) o2);
        }
        else if (isGroupNode1) {
            return -1;
        }
        else if (isGroupNode2) {
            return 1;
        }
        else {
            return this.comparator.compare(o1, o2);
        }
    }

    /**
     * This method is protected, so a subclass can override it to change how groups are ordered
     * without touching the group-versus-plain rule.
     */
    protected int compareGroupNodes(final GroupNode g1, final GroupNode g2) {
        final GroupID id1 = g1.getGroupID();
        final GroupID id2 = g2.getGroupID();
        // The first id is the receiver, so groupCompare throws IllegalArgumentException when the
        // two ids are of different classes.
        return id1.groupCompare(g1.getGroupSize(), id2, g2.getGroupSize(), 
                this.sortBySize);
    }

}
