/*
 * Models the THEAD row group; its rows come from the inherited addRow.
 */
package com.lantato.tvc.core.html;

import java.util.Map;

/**
 * <THEAD>...</THEAD>
 */

public class THead
extends RowGroup
{
	public THead() {this(null);}
	public THead(Map<String, String> properties) {
		super("THEAD", properties);
	}
}
