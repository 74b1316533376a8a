/*
 * Works out a table's row selection type. The page configuration wins when there is one; otherwise
 * the environment's "selection" string is parsed, and NONE is the fallback. Select-all is offered
 * only for MULTIPLE.
 */
package com.lantato.tvc.core.table;

import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.gui.common.RowSelectType;
import com.lantato.tvc.core.gui.page.PageConfig;

public class InferredSelectionModel implements SelectionModel {
	private final TableBean<? extends TableData> table;
	
	public InferredSelectionModel(TableBean<? extends TableData> table) {
		this.table = table;
	}
	
	@Override
	public RowSelectType getRowSelectType() {
		RowSelectType type = null;
		
		PageConfig pageConfig = table.getPageConfig();
		// A page config whose row selection is null still prevents the environment lookup, so the
		// result is NONE.
		if (pageConfig != null) {
			type = pageConfig.getRowSelection();
		} else {
			Environment env = table.getEnv();
			if (env != null) {
				String selection = env.getString("selection");
				if (selection != null) {
					type = RowSelectType.parse(selection);
				}
			}
		}
		
		if (type == null) {
			type = RowSelectType.NONE;
		}
		
		return type;
	}
	
	@Override
	public boolean isSelectAllEnabled() {
		return getRowSelectType() == RowSelectType.MULTIPLE;
	}
}
