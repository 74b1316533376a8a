/*
 * Records the RegisteredSuite element's body text, untrimmed, as the "Registered Suite" setting on
 * the ComponentDef on top of the stack; any other top object is ignored.
 */
package com.lantato.tvc.core.gui.menubar.impl.xml.rules;

import com.lantato.tvc.commons.digester.Rule;
import com.lantato.tvc.core.gui.menubar.impl.def.ComponentDef;

public class RegisteredSuiteRule extends Rule {

	/* (non-Javadoc)
	 * @see com.lantato.tvc.commons.digester.Rule#body(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public void body(String namespace, String name, String text)
			throws Exception {
		Object top = this.getDigester().peek();
		if(top instanceof ComponentDef) {
			((ComponentDef) top).setSetting("Registered Suite", text);
		}
	}
	
}
