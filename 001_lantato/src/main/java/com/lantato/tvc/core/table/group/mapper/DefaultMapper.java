/*
 * Groups a cell by its own raw value and display text through one shared stateless instance, with
 * a null cell mapped to an empty key.
 */
package com.lantato.tvc.core.table.group.mapper;

import com.lantato.tvc.core.gui.table.CellValue;
import com.lantato.tvc.core.gui.table.impl.HtmlCell;
import com.lantato.tvc.core.table.group.GroupID;
import com.lantato.tvc.core.table.group.ValueMapper;

public final class DefaultMapper implements ValueMapper {

  private static final ValueMapper INSTANCE = new DefaultMapper();

  private DefaultMapper() {
  }

  public static ValueMapper getInstance() {
    return INSTANCE;
  }

  @Override
  public GroupID getGroupId(CellValue value) {
    GroupID g;
    if (value == null) {
      g = new GroupID("", "");
    } else {
      String displayValue;
      // HTML cells are grouped under their plain text rather than their display value.
      if (value instanceof HtmlCell.HtmlCellValue) {
        displayValue = ((HtmlCell.HtmlCellValue) value).getText();
      } else {
        displayValue = value.getDisplayValue();
      }
      g = new GroupID(value.getValue(), displayValue);
    }
    // The cell is attached even when it is null.
    g.setCellValue(value);
    return g;
  }

}
