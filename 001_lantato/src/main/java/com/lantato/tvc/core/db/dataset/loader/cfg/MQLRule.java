/*
 * Configures an MQL loader from its Code child element and from four start-tag attributes: the
 * record split, the object id and relationship id indexes, and the execForEach flag.
 */
package com.lantato.tvc.core.db.dataset.loader.cfg;

import com.lantato.tvc.commons.digester.Digester;
import com.lantato.tvc.core.db.dataset.loader.DataLoader;
import com.lantato.tvc.core.db.dataset.loader.impl.MQL;
import com.lantato.tvc.core.util.StringUtils;

import org.xml.sax.Attributes;

public class MQLRule extends CreateDataLoaderRule {

	public MQLRule() {
		super(MQL.class);
	}

	@Override
	public void addDigesterRules(Digester digester, String e) {
		digester.addCallMethod(e + "/Code", "setCode", 0);
	}

	@Override
	protected void configure(DataLoader dataloader, Attributes attributes) {
		MQL mql = (MQL)dataloader;
		String s = attributes.getValue("recordSplit");
		// Unlike the other attributes, recordSplit is applied whenever it is present, so even an
		// empty value reaches setRecordSplit.
		if(s != null) {
			mql.setRecordSplit(s);
		}
		s = attributes.getValue("oidIndex");
		// The index setters run only when isInteger accepts the value, so text such as "abc"
		// leaves the index untouched.
		if(StringUtils.isInteger(s)) {
			mql.setOidIndex(StringUtils.parseInt(s, -1));
		}
		s = attributes.getValue("relIdIndex");
		if(StringUtils.isInteger(s)) {
			mql.setRelIndex(StringUtils.parseInt(s, -1));
		}
		s = attributes.getValue("execForEach");
		if(!StringUtils.isOnlyWhitespaceOrEmpty(s)) {
			mql.setExecForEach(StringUtils.isTrue(s, false));
		}
	}
}
