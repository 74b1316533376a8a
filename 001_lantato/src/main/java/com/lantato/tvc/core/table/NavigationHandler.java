/*
 * Moves from a current table bean to the bean it leads to; handlers are Serializable.
 */
package com.lantato.tvc.core.table;

import com.lantato.tvc.core.TVCException;

import java.io.Serializable;

public interface NavigationHandler extends Serializable {
	
	public TableBean<? extends TableData> navigate(TableBean<? extends TableData> current) throws TVCException;
	
}
