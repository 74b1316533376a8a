/*
 * Applies the RowSelectType element's trimmed body to the top object: a ComponentImpl gets it
 * parsed into a RowSelectType value, while a ComponentDef keeps the raw string through
 * setRowSelect, and any other top is ignored.
 */
package com.lantato.tvc.core.gui.menubar.impl.xml.rules;

import com.lantato.tvc.commons.digester.Rule;
import com.lantato.tvc.core.gui.common.RowSelectType;
import com.lantato.tvc.core.gui.menubar.impl.ComponentImpl;
import com.lantato.tvc.core.gui.menubar.impl.def.ComponentDef;

public class RowSelectTypeRule extends Rule {

	/* (non-Javadoc)
	 * @see com.lantato.tvc.commons.digester.Rule#body(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public void body(String namespace, String name, String text)
			throws Exception {
		Object top = this.digester.peek();
		if(top instanceof ComponentImpl) {
			((ComponentImpl) top).setRowSelectType(RowSelectType.parse(text.trim()));
		} else if(top instanceof ComponentDef) {
			((ComponentDef) top).setRowSelect(text.trim());
		}
	}
	
}
