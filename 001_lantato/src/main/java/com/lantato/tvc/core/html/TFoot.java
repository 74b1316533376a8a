/*
 * Models the TFOOT row group; its rows come from the inherited addRow.
 */
package com.lantato.tvc.core.html;

import java.util.Map;

/**
 * <TFOOT>...</TFOOT>
 */

public class TFoot
extends RowGroup
{
	public TFoot() {this(null);}
	public TFoot(Map<String, String> properties) {
		super("TFOOT", properties);
	}
}
