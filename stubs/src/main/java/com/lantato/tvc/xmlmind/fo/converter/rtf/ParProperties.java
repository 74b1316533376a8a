/*
 * Stand-in for the XMLmind XSL-FO Converter (XFC) RTF writer class ParProperties, which can't be
 * had: paragraph formatting; only its tab stops are used.
 */
package com.lantato.tvc.xmlmind.fo.converter.rtf;

public class ParProperties {

	/**
	 * A tab stop.
	 */
	public static final class Tab {

		/** Position in twips. */
		public final int position;
		/** Leader code, 0 for none. */
		public final int leader;
		/** Alignment code, 0 for the default. */
		public final int align;

		public Tab(int position, int leader, int align) {
			this.position = position;
			this.leader = leader;
			this.align = align;
		}
	}
}
