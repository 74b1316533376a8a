/*
 * Configures a JPO loader whose program name and method come either from name and method
 * attributes on the start tag or from Name and Method child elements; both paths call the same two
 * setters.
 */
package com.lantato.tvc.core.db.dataset.loader.cfg;

import com.lantato.tvc.commons.digester.Digester;
import com.lantato.tvc.core.db.dataset.loader.DataLoader;
import com.lantato.tvc.core.db.dataset.loader.impl.JPO;
import com.lantato.tvc.core.util.StringUtils;

import org.xml.sax.Attributes;

public class JPORule extends CreateDataLoaderRule {

    public JPORule() {
        super(JPO.class);
    }

	@Override
	public void addDigesterRules(Digester d, String e) {
		d.addCallMethod(e+"/Name", "setJpoName", 0);
		d.addCallMethod(e+"/Method", "setMethodName", 0);
	}

	@Override
	protected void configure(DataLoader dataloader, Attributes attributes) {
		JPO j = (JPO)dataloader;
		String s = attributes.getValue("name");
		// Each attribute is checked on its own, so one can be given on the tag while the other
		// comes from a child element.
		if(!StringUtils.isOnlyWhitespaceOrEmpty(s)) {
			j.setJpoName(s);
		}
		s = attributes.getValue("method");
		if(!StringUtils.isOnlyWhitespaceOrEmpty(s)) {
			j.setMethodName(s);
		}
	}
}
