/*
 * Creates a DashboardLoader and copies the optional ignoreRelationshipId and ignoreObjectId
 * attributes onto it as booleans.
 */
package com.lantato.tvc.core.db.dataset.loader.cfg;

import com.lantato.tvc.core.db.dataset.loader.DataLoader;
import com.lantato.tvc.core.db.dataset.loader.impl.DashboardLoader;
import com.lantato.tvc.core.util.StringUtils;

import org.xml.sax.Attributes;

/**
 * Rule to create a {@link DashboardLoader}.
 */
public class DashboardRule extends CreateDataLoaderRule {
	public DashboardRule() {
		super(DashboardLoader.class);
	}

	@Override
    protected void configure(DataLoader loader, Attributes attributes) {
        DashboardLoader dl = (DashboardLoader) loader;
        
        String s = attributes.getValue("ignoreRelationshipId");
        // Only a missing attribute is skipped here; an empty value still reaches isTrue with false
        // as the fallback.
        if (s != null) {
            dl.setIgnoreRelIds(StringUtils.isTrue(s, false));
        }
        
        s = attributes.getValue("ignoreObjectId");
        if (s != null) {
            dl.setIgnoreObjectIds(StringUtils.isTrue(s, false));
        }
    }
}
