/*
 * Callback a group definition uses while building: it supplies the table and current rows,
 * receives each value with its row, and continues with child definitions.
 */
package com.lantato.tvc.core.table.group;

import com.lantato.tvc.core.gui.table.CellValue;
import com.lantato.tvc.core.table.TableBean;
import com.lantato.tvc.core.table.TableData;

import java.util.Iterator;

public interface BuildInput {

	public Iterator<? extends TableData> getTableData();
	
	public TableBean<? extends TableData> getTableBean();
	
	public void handle(GroupDef def, CellValue value, TableData data);
	
	public void doNext(Iterator<GroupDef> itr);
	
}
