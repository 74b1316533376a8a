/*
 * Declares an indexed, iterable sequence of DataType items that can be read, replaced, appended
 * and removed by position.
 */
package com.lantato.tvc.core.xml.ajax.types;

import com.lantato.tvc.core.xml.ajax.DataType;

public interface Array extends DataType, Iterable<DataType>
{
	public int length();
	public DataType item(int index);
	public void setItem(int index, DataType item);
	public void addItem(DataType item);
	public void removeItem(int index);
}
