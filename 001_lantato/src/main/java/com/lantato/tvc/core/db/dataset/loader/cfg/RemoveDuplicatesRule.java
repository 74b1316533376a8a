/*
 * Configures a RemoveDuplicates loader from its ignoreConnectId attribute.
 */
package com.lantato.tvc.core.db.dataset.loader.cfg;

import com.lantato.tvc.core.db.dataset.loader.DataLoader;
import com.lantato.tvc.core.db.dataset.loader.impl.RemoveDuplicates;
import com.lantato.tvc.core.util.StringUtils;

import org.xml.sax.Attributes;

public class RemoveDuplicatesRule extends CreateDataLoaderRule {

	public RemoveDuplicatesRule() {
		super(RemoveDuplicates.class);
	}

	/**
	 * The setter runs on every configure, even when the attribute is absent. The flag is the
	 * negation of isFalseOrNo, so only values that method treats as false or no turn it off.
	 */
	@Override
	protected void configure(DataLoader dataloader, Attributes attributes) {
		((RemoveDuplicates) dataloader).setIgnoreConnectId(
				!StringUtils.isFalseOrNo(attributes.getValue("ignoreConnectId"), false));
	}

}
