/*
 * Stand-in for the XMLmind XSL-FO Converter (XFC) class FontMetrics, which can't be had: the
 * metrics of a font, in 1/1000 of the font size.
 */
package com.lantato.tvc.xmlmind.fo.font;

public class FontMetrics {

	public final boolean fixedPitch;
	public final int ascent, descent;
	/** Box enclosing every glyph. */
	public final CharMetrics bbox;
	/** Metrics indexed by character code. */
	public final CharMetrics[] charMetrics;

	public FontMetrics(boolean fixedPitch, int ascent, int descent, CharMetrics bbox, CharMetrics[] charMetrics) {
		this.fixedPitch = fixedPitch;
		this.ascent = ascent;
		this.descent = descent;
		this.bbox = bbox;
		this.charMetrics = charMetrics;
	}
}
