/*
 * A page definition that locks itself read-only and returns copies linked back to it, each set up
 * from the caller's Environment.
 */
package com.lantato.tvc.core.gui.page.impl;

import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.gui.page.PageConfig;

public class PageConfigDef extends PageConfigImpl {

	public PageConfigDef(String name) {
		super(name);
	}
	
	public PageConfig getUserPageConfig(Environment environment) {
		makeReadOnly();
		PageConfigImpl c = new PageConfigImpl(this);
		c.setDef(this);
		c.initFromEnvironment(environment);
				
		return c;
	}
	
}
