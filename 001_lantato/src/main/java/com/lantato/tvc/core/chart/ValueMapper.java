/*
 * Maps a data point to the Value of the group it belongs to.
 */
package com.lantato.tvc.core.chart;

public interface ValueMapper
{
	public Value getGroup(Value dataPoint);
}
