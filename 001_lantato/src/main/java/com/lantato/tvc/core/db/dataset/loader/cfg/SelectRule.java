/*
 * Configures a Select loader from three boolean attributes and from statements. Statements can
 * come from a statement attribute and from any number of Statement child elements, and each one is
 * handed to addStatement.
 */
package com.lantato.tvc.core.db.dataset.loader.cfg;

import com.lantato.tvc.commons.digester.Digester;
import com.lantato.tvc.core.db.dataset.loader.DataLoader;
import com.lantato.tvc.core.db.dataset.loader.impl.Select;
import com.lantato.tvc.core.util.StringUtils;

import org.xml.sax.Attributes;

public class SelectRule extends CreateDataLoaderRule {

	public SelectRule() {
		super(Select.class);
	}

	@Override
	public void addDigesterRules(Digester d, String e) {
		d.addCallMethod(e+"/Statement", "addStatement", 0);
	}

	@Override
	protected void configure(DataLoader dataloader, Attributes attributes) {
		Select s = (Select)dataloader;
		String n = attributes.getValue("selectFromConnections");
		// A blank attribute skips its setter, leaving the Select's current value.
		if(!StringUtils.isOnlyWhitespaceOrEmpty(n)) {
			s.setSelectFromConnections(StringUtils.isTrue(n, false));
		}
		n = attributes.getValue("selectReturnsConnections");
		if(!StringUtils.isOnlyWhitespaceOrEmpty(n)) {
			s.setSelectReturnsConnectionIds(StringUtils.isTrue(n, false));
		}
		n = attributes.getValue("useExactMatch");
		if(!StringUtils.isOnlyWhitespaceOrEmpty(n)) {
			// useExactMatch passes true as the second argument of isTrue, where the other two
			// flags pass false.
			s.setUseExactMatch(StringUtils.isTrue(n, true));
		}
		n = attributes.getValue("statement");
		if(!StringUtils.isOnlyWhitespaceOrEmpty(n)) {
			s.addStatement(n);
		}
	}
}
