package com.lantato.tvc.core.table.export.excel;

import com.lantato.tvc.core.table.TableBean;
import com.lantato.tvc.core.table.TableData;

import java.io.Writer;

/**
 * Gives a resolver the table being exported, its mode bit flags and the output writer.
 */
public interface ResolverCtx {

	/**
	 * @return the table bean
	 */
	TableBean<? extends TableData> getTableBean();

	/**
	 * @return the table mode
	 */
	int getTableMode();

	/**
	 * @return the writer
	 */
	Writer getWriter();
}
