/*
 * Creates a Filter loader. Its expression comes from the expression attribute or a nested
 * Expression element, and the usesBusinessObject attribute sets the object-filter flag.
 */
package com.lantato.tvc.core.db.dataset.loader.cfg;

import com.lantato.tvc.commons.digester.Digester;
import com.lantato.tvc.core.db.dataset.loader.DataLoader;
import com.lantato.tvc.core.db.dataset.loader.impl.Filter;
import com.lantato.tvc.core.util.StringUtils;

import org.xml.sax.Attributes;

/**
 * Rule to create a {@link Filter} instance.
 * 
 *
 */
public class FilterRule extends CreateDataLoaderRule {
	public FilterRule() {
		super(Filter.class);
	}

	@Override
	public void addDigesterRules(Digester digester, String element) {
		// The Expression child is read after begin has run configure, so a nested Expression
		// replaces the attribute value.
		digester.addCallMethod(element + "/Expression", "setExpression", 0);
	}

	@Override
	protected void configure(DataLoader dataloader, Attributes attributes) {
		Filter filter = (Filter) dataloader;
		String s = attributes.getValue("usesBusinessObject");
		if (!StringUtils.isOnlyWhitespaceOrEmpty(s)) {
			// Unlike the other rules, this one passes true as the fallback to isTrue.
			filter.setObjectFilter(StringUtils.isTrue(s, true));
		}
		s = attributes.getValue("expression");
		if (!StringUtils.isOnlyWhitespaceOrEmpty(s)) {
			filter.setExpression(s);
		}
	}
}
