/*
 * Creates a DataSetRef loader and sets its name from the ref attribute, or from the name attribute
 * when ref is blank. The text of a nested Name element also calls setName.
 */
package com.lantato.tvc.core.db.dataset.loader.cfg;

import com.lantato.tvc.commons.digester.Digester;
import com.lantato.tvc.core.db.dataset.loader.DataLoader;
import com.lantato.tvc.core.db.dataset.loader.impl.DataSetRef;
import com.lantato.tvc.core.util.StringUtils;

import org.xml.sax.Attributes;

/**
 * The XML element 'DataSetRef'.
 * 
 * 
 */
public class DataSetRefRule extends CreateDataLoaderRule {
	public DataSetRefRule() {
		super(DataSetRef.class);
	}

	@Override
	public void addDigesterRules(Digester digester, String element) {
		// The Name child is read after begin has already run configure, so its text replaces the
		// name taken from the attributes.
		digester.addCallMethod(element + "/Name", "setName", 0);
	}

	@Override
	protected void configure(DataLoader dataloader, Attributes attributes) {
		DataSetRef dsr = (DataSetRef) dataloader;
		String ref = attributes.getValue("ref");
		if (StringUtils.isOnlyWhitespaceOrEmpty(ref)) {
			ref = attributes.getValue("name"); // Alias for attribute ref
		}
		// setName is called even when both attributes are absent, with whatever getValue returned
		// for name.
		dsr.setName(ref);
	}
}
