/*
 * Stores a localized label on the ComponentDef on top of the Digester stack; unlike the other text
 * rules, an unexpected top object is not dropped silently but logged as a warning with its class
 * name, or <null> when the stack is empty.
 */
package com.lantato.tvc.core.gui.menubar.impl.xml.rules;

import com.lantato.tvc.core.gui.menubar.impl.def.ComponentDef;
import com.lantato.tvc.core.xml.digester.rules.MultilingualRule;
import com.lantato.tvc.log4j.Logger;

import java.util.Locale;

public class LabelRule extends MultilingualRule {
	
	private static final Logger logger = Logger.getLogger(LabelRule.class);
	
	/* (non-Javadoc)
	 * @see com.lantato.tvc.core.xml.digester.rules.MultilingualRule#setText(java.util.Locale, java.lang.String)
	 */
	@Override
	public void setText(Locale locale, String text) {
		Object top = this.getDigester().peek();
		if(top instanceof ComponentDef) {
			ComponentDef c = (ComponentDef) top;
			c.setLabel(locale, text);
		} else {
			logger.warn("Unknown object " + (top != null ? top.getClass().getName() : "<null>"));
		}
	}
	
}
