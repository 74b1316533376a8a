/*
 * Looks up child group nodes, either by a single id or by a path of ids.
 */
package com.lantato.tvc.core.table.group;

import java.util.Iterator;

public interface GroupNodeContainer {

    Iterator<GroupNode> getGroupNodes();

    GroupNode getGroupNode(GroupID id);

    GroupNode getGroupNode(GroupID[] ids);

}
