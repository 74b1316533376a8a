/*
 * Column type handler that routes a column's data handling to ScriptableDataHandler by setting its
 * Data Handler Class setting. Loading this class registers three XML element names, so column
 * definitions can supply the script name, script type and inline code as settings.
 */
package com.lantato.tvc.core.script.table;

import com.lantato.tvc.core.gui.table.ColumnType;
import com.lantato.tvc.core.gui.table.MutableColumn;
import com.lantato.tvc.core.gui.table.impl.xml.XMLTableColumnRuleSet;

public class JSColumnHandler implements ColumnType.ColumnTypeHandler {

	public static final String SETTING_DH_SCRIPT = "Data Handler Script";
	public static final String SETTING_DH_CODE = "Data Handler Code";
	public static final String SETTING_DH_SCRIPT_TYPE = "Data Handler Script Type";

	static {
		XMLTableColumnRuleSet.registerCustomMapping("DataHandlerScript", SETTING_DH_SCRIPT);
		XMLTableColumnRuleSet.registerCustomMapping("DataHandlerScriptType", SETTING_DH_SCRIPT_TYPE);
		XMLTableColumnRuleSet.registerCustomMapping("DataHandlerCode", SETTING_DH_CODE);
	}

	@Override
	public void apply(MutableColumn col) {
		col.getSettings().setSetting("Data Handler Class", ScriptableDataHandler.class.getName());
	}
}
