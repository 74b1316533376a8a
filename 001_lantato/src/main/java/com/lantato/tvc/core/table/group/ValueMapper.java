/*
 * Maps a cell value to the GroupID of its group.
 */
package com.lantato.tvc.core.table.group;

import com.lantato.tvc.core.gui.table.CellValue;

public interface ValueMapper {

    GroupID getGroupId(CellValue cellValue);

}
