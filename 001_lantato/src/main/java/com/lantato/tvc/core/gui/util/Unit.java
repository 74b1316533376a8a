package com.lantato.tvc.core.gui.util;

/**
 * Represents a unit for a length value.
 * 
 * Supported units are pixels, percent, points and AUTO.
 */
public enum Unit
{
	/**
	 * AUTO has no numeric part.
	 */
	PIXELS, PERCENT, POINTS, AUTO
}
