/*
 * Configures a ToStructure loader from an integer expandDepth attribute and a boolean ignoreRelId
 * attribute.
 */
package com.lantato.tvc.core.db.dataset.loader.cfg;

import com.lantato.tvc.core.db.dataset.loader.DataLoader;
import com.lantato.tvc.core.db.dataset.loader.impl.ToStructure;
import com.lantato.tvc.core.util.StringUtils;

import org.xml.sax.Attributes;

public class ToStructureRule extends CreateDataLoaderRule {

	public ToStructureRule() {
		super(ToStructure.class);
	}

	@Override
	protected void configure(DataLoader dataloader, Attributes attributes) {
		ToStructure ts = (ToStructure)dataloader;
		String s = attributes.getValue("expandDepth");
		// The depth is set only when isInteger accepts the text, so a value such as "all" keeps
		// the existing depth.
		if(StringUtils.isInteger(s)) {
			ts.setExpandDepth(StringUtils.parseInt(s, -1));
		}
		s = attributes.getValue("ignoreRelId");
		if(!StringUtils.isOnlyWhitespaceOrEmpty(s)) {
			ts.setIgnoreRelId(StringUtils.isTrue(s, false));
		}
	}
}
