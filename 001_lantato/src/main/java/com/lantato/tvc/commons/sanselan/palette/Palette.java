/*
 * Abstract two-way lookup between int values and indexes, with a length; dump does nothing by
 * default.
 */
package com.lantato.tvc.commons.sanselan.palette;

import com.lantato.tvc.commons.sanselan.ImageWriteException;

public abstract class Palette {
	public abstract int getPaletteIndex(int argb)
			throws ImageWriteException;

	public abstract int getEntry(int index);

	public abstract int length();

	public void dump() {
	}
}
