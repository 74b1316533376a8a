/*
 * Configures a Source loader with the useParameter attribute, the only value it reads.
 */
package com.lantato.tvc.core.db.dataset.loader.cfg;

import com.lantato.tvc.commons.lang.StringUtils;
import com.lantato.tvc.core.db.dataset.loader.DataLoader;
import com.lantato.tvc.core.db.dataset.loader.impl.Source;

import org.xml.sax.Attributes;

public class SourceRule extends CreateDataLoaderRule {

    public SourceRule() {
        super(Source.class);
    }

	@Override
	protected void configure(DataLoader dataloader, Attributes attributes) {
		Source s = (Source)dataloader;
		// Unlike its siblings, this uses the commons.lang StringUtils and calls the setter
		// unconditionally, passing the attribute through trimToNull even when it is absent.
		s.setUseParameter(StringUtils.trimToNull(attributes.getValue("useParameter")));
	}
}
