/*
 * Produces the object CreateCompRule pushes for a Menu element: a MenuRef when a non-blank ref
 * attribute is given, otherwise a new instance of the prototype class, which XMLLoader sets to
 * MenuDef.
 */
package com.lantato.tvc.core.gui.menubar.impl.xml.rules;

import com.lantato.tvc.core.gui.menubar.impl.MenuImpl;
import com.lantato.tvc.core.gui.menubar.impl.def.MenuRef;
import com.lantato.tvc.core.util.StringUtils;

import org.xml.sax.Attributes;

public class CreateMenuRule extends CreateCompRule {
	
	private final Class<?> prototype;
	
	public CreateMenuRule(Class<?> prototype) {
		this.prototype = prototype;
	}
	
	protected Object create(String name, Attributes attributes) {
		String ref = attributes.getValue("ref");
		if(!StringUtils.isOnlyWhitespaceOrEmpty(ref)) {
			return new MenuRef(ref);
		}
		if(logger.isDebugEnabled()) {
			logger.debug("Creating Menu [class=" + this.prototype.getName() + "]");
		}
		try {
			// If reflection fails, the error is logged and a plain MenuImpl is returned so parsing
			// goes on.
			return prototype.newInstance();
		} catch(InstantiationException e) {
			logger.error("Error creating menu instance", e);
		} catch(IllegalAccessException e) {
			logger.error("Error creating menu instance", e);
		}
		return new MenuImpl();
	}
	
}
