/*
 * Digester rule for the Complement element: it creates a Complement loader, applies the optional
 * forceFlat and useRelationship attributes, and registers rules for nested Include and Exclude
 * elements. While an Include or Exclude element is open, the loader's mode is INCLUDE or EXCLUDE,
 * and it returns to NONE when that element closes. Loaders nested inside those elements are
 * therefore attached while the matching mode is in effect.
 */
package com.lantato.tvc.core.db.dataset.loader.cfg;

import com.lantato.tvc.commons.digester.Digester;
import com.lantato.tvc.commons.digester.Rule;
import com.lantato.tvc.core.db.dataset.loader.DataLoader;
import com.lantato.tvc.core.db.dataset.loader.impl.Complement;
import com.lantato.tvc.core.util.StringUtils;

import org.xml.sax.Attributes;

/**
 * The XML element 'Complement'.
 * 
 */
public class ComplementRule extends CreateDataLoaderRule {
	public ComplementRule() {
		super(Complement.class);
	}

	@Override
	protected void configure(DataLoader dataloader, Attributes attributes) {
		Complement rc = (Complement) dataloader;
		String s = attributes.getValue("forceFlat");
		// A missing or blank attribute leaves the loader's own setting untouched; false is passed
		// to isTrue as the fallback.
		if (!StringUtils.isOnlyWhitespaceOrEmpty(s)) {
			rc.setForceFlat(StringUtils.isTrue(s, false));
		}
		s = attributes.getValue("useRelationship");
		if (!StringUtils.isOnlyWhitespaceOrEmpty(s)) {
			rc.setUseRelationshipId(StringUtils.isTrue(s, false));
		}
	}

	@Override
	public void addDigesterRules(Digester digester, String element) {
		digester.addRule(element + "/Include", new IncludeExcludeRule(true));
		digester.addRule(element + "/Exclude", new IncludeExcludeRule(false));
	}

	private static final class IncludeExcludeRule extends Rule {
		private final boolean include;

		public IncludeExcludeRule(boolean include) {
			this.include = include;
		}

		@Override
		public void begin(String namespace, String name, Attributes attributes) throws Exception {
			// This rule pushes nothing, so the stack top is the Complement from the enclosing
			// element. A nested CreateDataLoaderRule also peeks this object and calls setInput on
			// it while the mode is set.
			Complement rc = (Complement) getDigester().peek();
			rc.setMode(include ? Complement.Mode.INCLUDE : Complement.Mode.EXCLUDE);
		}

		@Override
		public void end(String namespace, String name) throws Exception {
			Complement rc = (Complement) getDigester().peek();
			rc.setMode(Complement.Mode.NONE);
		}
	}
}
