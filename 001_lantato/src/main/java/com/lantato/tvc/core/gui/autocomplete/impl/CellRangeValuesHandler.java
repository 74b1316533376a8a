/*
 * Offers the range values of the addressed table cell as autocomplete options, passing each value
 * with its display value to the Result filter and stopping at the first call that returns true.
 */
package com.lantato.tvc.core.gui.autocomplete.impl;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.gui.autocomplete.AutoCompleteContext;
import com.lantato.tvc.core.gui.autocomplete.Result;
import com.lantato.tvc.core.gui.table.Cell;
import com.lantato.tvc.core.gui.table.RangeValue;
import com.lantato.tvc.core.table.TableBean;
import com.lantato.tvc.core.table.TableData;

import java.util.Iterator;

public class CellRangeValuesHandler extends CellHandler{

	protected Result process(final TableBean<?> tableBean, TableData tableData, Cell cell, AutoCompleteContext ctx)throws TVCException{
		
		Result result = new Result(ctx);
		Iterator<RangeValue> itr = cell.getRangeValues();
		while(itr.hasNext()){
			RangeValue rv = itr.next();
			if(result.filter(rv.getValue(),rv.getDisplayValue())){
				break;
			}
		}
		return result;
		
	}
}
