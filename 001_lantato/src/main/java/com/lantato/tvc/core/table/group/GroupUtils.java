/*
 * Finds group nodes and builds GroupDefs chains, either from column names or from a '#'-separated
 * definition string. Lookups walk GroupNodeContainer iterators, and the path lookup descends one
 * container for each id. The builders chain each new definition onto the holder returned by the
 * previous add.
 */
package com.lantato.tvc.core.table.group;

import com.lantato.tvc.commons.collections.IteratorUtils;
import com.lantato.tvc.commons.collections.Predicate;
import com.lantato.tvc.core.gui.table.Column;
import com.lantato.tvc.core.gui.table.ColumnInfo;
import com.lantato.tvc.core.structure.StructureBeanNode;
import com.lantato.tvc.core.table.TableBean;
import com.lantato.tvc.core.table.group.mapper.Factory;
import com.lantato.tvc.core.util.StringUtils;

import java.util.Iterator;

/**
 * Static utility methods for Groups.
 * 
 * @see GroupNode
 * @see GroupStructureBean
 * @see GroupID
 */
public final class GroupUtils {

    private GroupUtils() {}

    public static Iterator<GroupNode> getGroupNodes(final Iterator<StructureBeanNode> nodes){
        // Keeps only the nodes that implement GroupNode and skips the rest.
        return IteratorUtils.filteredIterator(nodes, new Predicate() {
            @Override
            public boolean evaluate(final Object obj) {
                return obj instanceof GroupNode;
            }
        });
    }
    
    public static GroupNode getGroupNode(GroupNodeContainer container, 
            final GroupID id) {
        // A linear scan that returns the first match under GroupID.equals, so only id and class
        // matter, not the label. It returns null when nothing matches.
        for (Iterator<GroupNode> i = container.getGroupNodes(); 
             i.hasNext(); ) {
            GroupNode groupNode = i.next();
            if (groupNode.getGroupID().equals(id)) return groupNode;
        }
        return null;
    }

    public static GroupNode getGroupNode(GroupNodeContainer container,
            final GroupID[] ids) {
        // An empty path is rejected, while a one-element path goes straight to the final lookup.
        if (ids.length == 0) throw new IllegalArgumentException();
        final int last = ids.length - 1;
        for (int i = 0; i < last; i++) {
            // Each intermediate id must resolve, or the result is null. For example, with ids
            // {a,b,c}, a is looked up in the container, b in a's node, and c in b's node.
            container = container.getGroupNode(ids[i]);
            if (container == null) {
                return null;
            }
        }
        return container.getGroupNode(ids[last]);
    }

    public static GroupDefs createGroupDefs(
            final TableBean<?> table,
            final String[] columnNames) {
        final GroupDefs defs = new GroupDefs();
        TableBean<?> t = table;
        // An invalid grouped table falls back to its source for column lookups.
        if (!t.isValid() && (t instanceof GroupStructureBean)) {
            t = ((GroupStructureBean)t).getSource();
        }
        // Null or empty names yield empty defs.
        if (columnNames == null || columnNames.length <= 0) {
            return defs;
        }
        GroupDefHolder current = defs;
        for (String columnName : columnNames) {
            Column col = t.getColumnByName(columnName);
            // Unknown column names are skipped silently. The column label serves as both the
            // definition's name and its label.
            if (col != null) {
                GroupDef def = new GroupDef(col.getLabel(), columnName, col.getLabel());
                current = current.add(def);
            }
        }
        return defs;
    }

    public static GroupDefs createGroupDefs(final TableBean<?> table,
            final String groupDef) {
        final String[] groupBy = StringUtils.split(groupDef, "#");
        final GroupDefs defs = new GroupDefs();
        GroupDefHolder current = defs;
        int count = 0;
        // At most three entries are accepted, and rejected entries do not count toward that limit.
        // For example, "a#%type#bogus#b#c" gives a, type and b when bogus is not a column, and c
        // is never reached.
        for (int i = 0; count < 3 && i < groupBy.length; i++) {
            String by = groupBy[i].trim();
            Column c = null;
            String spec = null;
            
            // A "%" prefix selects a row-attribute grouping by keyword through
            // TableRowGroupDef.get. Unknown keywords are skipped.
            if (by.startsWith("%")) {
                by = by.substring(1);
                TableRowGroupDef def = TableRowGroupDef.get(by);
                if (def != null) {
                    current = current.add(def);
                    count++;
                }
            } else {
                // An optional mapper spec may follow the column name in braces
                int s = by.indexOf('{');
                int e = by.lastIndexOf('}');
                // For example, "price{x}" gives the spec "x" and the column "price". Without a
                // brace pair the spec stays null and is still passed to the factory.
                if (s != -1 && e != -1 && e > s) {
                    spec = by.substring(s+1, e);
                    by = by.substring(0, s);
                }
                // Unlike the column-name builder, this one looks up columns on the given table
                // itself, with no fallback to a source.
                c = table.getColumnByName(by);
                if (c != null) {
                    ColumnInfo ci = new ColumnInfo(c);
                    ValueMapper mapper = Factory.createValueMapper(spec, ci.getType());
                    GroupDef def = new GroupDef(by, by, ci.getLabel());
                    def.setCellValueMapper(mapper);
                    current = current.add(def);
                    count++;
                }
            }
        }
        
        return defs;
    }

}
