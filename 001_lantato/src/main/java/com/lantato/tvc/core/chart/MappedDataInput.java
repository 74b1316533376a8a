/*
 * Base DataInput in which subclasses supply the raw row value through getValueImpl. When a
 * ValueMapper is set, getValue returns the mapper's group for that value instead.
 */
package com.lantato.tvc.core.chart;

import com.lantato.tvc.core.table.TableData;

public abstract class MappedDataInput implements DataInput
{
	private ValueMapper mapper;
	
	public MappedDataInput()
	{}
	
	public MappedDataInput(ValueMapper mapper)
	{
		this.mapper = mapper;
	}
	
	public Value getValue(TableData data)
	{
		// A null mapper means values pass through unchanged.
		if (mapper == null)
			return getValueImpl(data);
		else
			return mapper.getGroup(getValueImpl(data));
	}
	
	protected abstract Value getValueImpl(TableData data);
	
	public ValueMapper getMapper()
	{
		return mapper;
	}
	
	public void setMapper(ValueMapper mapper)
	{
		this.mapper = mapper;
	}
}
