/*
 * Digester rule that creates a ConditionallyInclude loader and copies its if, unless and
 * trimWhitespace settings from the element's attributes.
 */
package com.lantato.tvc.core.db.dataset.loader.cfg;

import com.lantato.tvc.core.db.dataset.loader.DataLoader;
import com.lantato.tvc.core.db.dataset.loader.impl.ConditionallyInclude;
import com.lantato.tvc.core.util.StringUtils;

import org.xml.sax.Attributes;

public class ConditionallyIncludeRule extends CreateDataLoaderRule {

	public ConditionallyIncludeRule() {
		super(ConditionallyInclude.class);
	}

	@Override
	protected void configure(DataLoader dataloader, Attributes attributes) {
		
		ConditionallyInclude conditionallyInclude = (ConditionallyInclude)dataloader;
		// Absent attributes give null, so that check is disabled.
		conditionallyInclude.setIfParam(attributes.getValue("if"));
		conditionallyInclude.setUnlessParam(attributes.getValue("unless"));
		// When trimWhitespace is missing, the loader's current value, true by default, is kept.
		conditionallyInclude.setTrimWhitespace(StringUtils.isTrue(attributes.getValue("trimWhitespace"), conditionallyInclude.isTrimWhitespace()));
	}
}
