/*
 * Configures a Union loader from its forceFlat attribute.
 */
package com.lantato.tvc.core.db.dataset.loader.cfg;

import com.lantato.tvc.core.db.dataset.loader.DataLoader;
import com.lantato.tvc.core.db.dataset.loader.impl.Union;
import com.lantato.tvc.core.util.StringUtils;

import org.xml.sax.Attributes;

public class UnionRule extends CreateDataLoaderRule {

	public UnionRule() {
		super(Union.class);
	}

	@Override
	protected void configure(DataLoader dataloader, Attributes attributes) {
		Union u = (Union) dataloader;
		String n = attributes.getValue("forceFlat");
		// Only a non-blank value calls setForceFlat, passed through isTrue with false as its
		// second argument; an absent attribute keeps the Union's own default.
		if (!StringUtils.isOnlyWhitespaceOrEmpty(n)) {
			u.setForceFlat(StringUtils.isTrue(n, false));
		}
	}
}
