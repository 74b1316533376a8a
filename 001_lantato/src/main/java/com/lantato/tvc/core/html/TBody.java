/*
 * Models the TBODY row group; its rows come from the inherited addRow.
 */
package com.lantato.tvc.core.html;

import java.util.Map;

/**
 * <TBODY>...</TBODY>
 */

public class TBody
extends RowGroup
{
	public TBody() {this(null);}
	public TBody(Map<String, String> properties) {
		super("TBODY", properties);
	}
}
