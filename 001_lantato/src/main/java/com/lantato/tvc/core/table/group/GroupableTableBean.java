/*
 * A table that can produce a grouped structure view of itself from group definitions, optionally
 * ordering the groups by size.
 */
package com.lantato.tvc.core.table.group;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.table.TableBean;
import com.lantato.tvc.core.table.TableData;

public interface GroupableTableBean<T extends TableData> extends TableBean<T> {

    GroupStructureBean group(final GroupDefs groups, boolean sortGroupsBySize) throws TVCException;

}
