/*
 * Configures an Intersection loader from the useRelationship attribute of its element; it adds no
 * digester rules of its own.
 */
package com.lantato.tvc.core.db.dataset.loader.cfg;

import com.lantato.tvc.core.db.dataset.loader.DataLoader;
import com.lantato.tvc.core.db.dataset.loader.impl.Intersection;
import com.lantato.tvc.core.util.StringUtils;

import org.xml.sax.Attributes;

public class IntersectionRule extends CreateDataLoaderRule {

	public IntersectionRule() {
		super(Intersection.class);
	}

	@Override
	protected void configure(DataLoader dataloader, Attributes attributes) {
		Intersection i = (Intersection)dataloader;
		String s = attributes.getValue("useRelationship");
		// Only a non-blank value calls the setter, so an absent attribute keeps whatever default
		// the Intersection already has.
		if(!StringUtils.isOnlyWhitespaceOrEmpty(s)) {
			i.setUseRelationshipId(StringUtils.isTrue(s, false));
		}
	}
}
