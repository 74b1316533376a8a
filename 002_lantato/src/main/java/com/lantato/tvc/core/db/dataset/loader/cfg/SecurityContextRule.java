/*
 * Digester rule that creates a SecurityContext loader and reads its organization and project flags
 * from attributes.
 */
package com.lantato.tvc.core.db.dataset.loader.cfg;

import com.lantato.tvc.core.db.dataset.loader.DataLoader;
import com.lantato.tvc.core.db.dataset.loader.impl.SecurityContext;
import com.lantato.tvc.core.util.StringUtils;

import org.xml.sax.Attributes;

public class SecurityContextRule extends CreateDataLoaderRule {
	
	public SecurityContextRule() {
		super(SecurityContext.class);
		
	}

	@Override
	protected void configure(DataLoader dataloader, Attributes attributes) {
		SecurityContext sc = (SecurityContext)dataloader;
		
		// A missing or unrecognised attribute keeps the loader's current value, which defaults to
		// true.
		sc.setIncludeOrganization(StringUtils.isTrue(attributes.getValue("organization"), sc.isIncludeOrganization()));
		sc.setIncludeProject(StringUtils.isTrue(attributes.getValue("project"), sc.isIncludeProject()));
	}	
		
}
