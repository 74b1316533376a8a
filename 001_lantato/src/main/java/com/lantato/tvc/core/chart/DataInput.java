/*
 * Chart input contract: extracts a Value from a table row, gives a title, and reports which
 * columns it reads.
 */
package com.lantato.tvc.core.chart;

import com.lantato.tvc.core.gui.table.Column;
import com.lantato.tvc.core.table.TableData;

public interface DataInput
{
	public Value getValue(TableData tableData);
	
	public String getTitle();
	
	public boolean isUsing(Column column);
}
