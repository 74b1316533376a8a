/*
 * Finds the table row and cell that an autocomplete request points at, then hands them to the
 * subclass's four-argument process.
 */
package com.lantato.tvc.core.gui.autocomplete.impl;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.gui.autocomplete.AutoCompleteContext;
import com.lantato.tvc.core.gui.autocomplete.Result;
import com.lantato.tvc.core.gui.table.Cell;
import com.lantato.tvc.core.table.TableBean;
import com.lantato.tvc.core.table.TableData;
import com.lantato.tvc.core.util.StringUtils;

public abstract class CellHandler extends TableBeanHandler{

	/**
	 * Needs a numeric dataId and either a numeric col or a colName; col wins when both are given.
	 * Otherwise it returns null without calling the subclass. A missing or non-integer argument
	 * becomes -1, so an explicit -1 is also treated as absent.
	 */
	protected final Result process(TableBean<?> tableBean, AutoCompleteContext ctx)throws TVCException{
		long dataId = toLong(ctx.getArg("dataId"),-1);
		int colIndex = toInt(ctx.getArg("col"),-1);
		String colName = ctx.getArg("colName");
		if(dataId != -1 && (colIndex != -1 || colName != null)){
			TableData tableData = tableBean.getTableDataWithId(dataId);
			Cell cell = colIndex != -1 ? tableData.getCell(colIndex) : tableData.getCell(colName);
			return process(tableBean, tableData, cell, ctx);
		}else{
			return null;
		}
	}
	
	protected abstract Result process(final TableBean<?> tableBean, TableData tableData, Cell cell, AutoCompleteContext ctx)throws TVCException;
	
	private static int toInt(String s,int defaultValue){
		return StringUtils.isInteger(s) ? Integer.parseInt(s) : defaultValue;
	}

	private static long toLong(String s,long defaultValue){
		return StringUtils.isInteger(s) ? Long.parseLong(s) : defaultValue;
	}
}
