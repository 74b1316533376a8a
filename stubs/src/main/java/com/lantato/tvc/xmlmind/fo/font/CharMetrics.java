/*
 * Stand-in for the XMLmind XSL-FO Converter (XFC) class CharMetrics, which can't be had: the
 * metrics of one character of a font, in 1/1000 of the font size.
 */
package com.lantato.tvc.xmlmind.fo.font;

public class CharMetrics {

	/** Horizontal and vertical advance. */
	public final int advanceX, advanceY;
	/** Glyph box. */
	public final int left, bottom, right, top;

	public CharMetrics(int advanceX, int advanceY, int left, int bottom, int right, int top) {
		this.advanceX = advanceX;
		this.advanceY = advanceY;
		this.left = left;
		this.bottom = bottom;
		this.right = right;
		this.top = top;
	}
}
