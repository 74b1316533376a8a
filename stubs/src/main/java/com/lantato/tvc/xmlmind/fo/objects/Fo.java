/*
 * Stand-in for the XMLmind XSL-FO Converter (XFC) class Fo, which can't be had: the formatting
 * objects and their integer codes.
 */
package com.lantato.tvc.xmlmind.fo.objects;

import java.util.Arrays;

/**
 * A formatting object's code is the index of its name among the XSL-FO 1.0 element names in
 * alphabetical order (2 block, 10 flow, 19 list-block, 45 table, ...), the codes the converter's
 * writers switch on.
 */
public final class Fo {

	private static final String[] NAMES = {
		"basic-link", "bidi-override", "block", "block-container", "character", "color-profile",
		"conditional-page-master-reference", "declarations", "external-graphic", "float", "flow",
		"footnote", "footnote-body", "initial-property-set", "inline", "inline-container",
		"instream-foreign-object", "layout-master-set", "leader", "list-block", "list-item",
		"list-item-body", "list-item-label", "marker", "multi-case", "multi-properties",
		"multi-property-set", "multi-switch", "multi-toggle", "page-number", "page-number-citation",
		"page-sequence", "page-sequence-master", "region-after", "region-before", "region-body",
		"region-end", "region-start", "repeatable-page-master-alternatives",
		"repeatable-page-master-reference", "retrieve-marker", "root", "simple-page-master",
		"single-page-master-reference", "static-content", "table", "table-and-caption", "table-body",
		"table-caption", "table-cell", "table-column", "table-footer", "table-header", "table-row",
		"title", "wrapper"
	};

	private Fo() {
	}

	/**
	 * Returns the code of the formatting object of the given local name, -1 for an unknown name.
	 */
	public static int code(String name) {
		int code = Arrays.binarySearch(NAMES, name);
		return code < 0 ? -1 : code;
	}

	/**
	 * True for the block-level formatting objects: block, block-container, list-block, table and
	 * table-and-caption.
	 */
	public static boolean isBlock(int fo) {
		switch (fo) {
		case 2: case 3: case 19: case 45: case 46:
			return true;
		default:
			return false;
		}
	}

	/**
	 * True for the inline-level formatting objects: basic-link, bidi-override, character,
	 * external-graphic, footnote, inline, inline-container, instream-foreign-object, leader,
	 * page-number and page-number-citation.
	 */
	public static boolean isInline(int fo) {
		switch (fo) {
		case 0: case 1: case 4: case 8: case 11: case 14: case 15: case 16: case 18: case 29: case 30:
			return true;
		default:
			return false;
		}
	}
}
