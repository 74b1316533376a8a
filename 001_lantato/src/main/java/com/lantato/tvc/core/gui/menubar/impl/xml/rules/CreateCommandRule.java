/*
 * Produces the object CreateCompRule pushes for a Command element: a CommandRef when a non-blank
 * ref attribute is present, otherwise a new instance of the prototype class, which XMLLoader sets
 * to CommandDef.
 */
package com.lantato.tvc.core.gui.menubar.impl.xml.rules;

import com.lantato.tvc.core.gui.menubar.impl.CommandImpl;
import com.lantato.tvc.core.gui.menubar.impl.def.CommandRef;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

import org.xml.sax.Attributes;

public class CreateCommandRule extends CreateCompRule {
	
	private static final Logger logger = Logger.getLogger(CreateCommandRule.class);
	
	private final Class<?> prototype;
	
	public CreateCommandRule(Class<?> prototype) {
		this.prototype = prototype;
	}
	
	public Object create(String name, Attributes attributes) {
		String ref = attributes.getValue("ref");
		if(!StringUtils.isOnlyWhitespaceOrEmpty(ref)) {
			return new CommandRef(ref);
		}
		logger.debug("Creating Command [class=" + this.prototype.getName() + "]");
		try {
			// newInstance needs an accessible no-argument constructor; if it fails, the error is
			// logged and a plain CommandImpl is returned so parsing continues.
			return this.prototype.newInstance();
		} catch (InstantiationException e) {
			logger.error(e, e);
		} catch(IllegalAccessException e) {
			logger.error(e, e);
		}
		return new CommandImpl();
	}
	
}
