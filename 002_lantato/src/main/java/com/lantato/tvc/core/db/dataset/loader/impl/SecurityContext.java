/*
 * Data loader that returns a flat table holding up to two values from
 * SecurityContextUtils.getDefaultOrganizationAndProject().
 */
package com.lantato.tvc.core.db.dataset.loader.impl;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.SecurityContextUtils;
import com.lantato.tvc.core.db.dataset.loader.DataLoader;
import com.lantato.tvc.core.db.dataset.loader.DataLoaderContext;
import com.lantato.tvc.core.table.FlatTableBean;
import com.lantato.tvc.core.table.TableBean;

public class SecurityContext implements DataLoader {
	
	private boolean includeOrganization = true;
	
	private boolean includeProject = true;

	public SecurityContext() {}
	
	public boolean isIncludeOrganization() {
		return includeOrganization;
	}

	public void setIncludeOrganization(boolean includeOrganization) {
		this.includeOrganization = includeOrganization;
	}
	
	public void setIncludeProject(boolean includeProject) {
		this.includeProject = includeProject;
	}
	
	public boolean isIncludeProject() {
		return includeProject;
	}

	@Override
	public TableBean<?> load(DataLoaderContext ctx) throws TVCException {
		// The bean is returned even when nothing is added, so callers get an empty table, not
		// null.
		FlatTableBean ret = ctx.newFlatTableBean();
		
		String[] values = SecurityContextUtils.getDefaultOrganizationAndProject();
		
		if (values != null) {
			// Element 0 is added only when includeOrganization is set and element 1 only when
			// includeProject is set. Null elements are skipped.
			if (isIncludeOrganization() && values[0] != null) {
				ret.addTableData(null, values[0]);
			}
			
			if (isIncludeProject() && values[1] != null) {
				ret.addTableData(null, values[1]);
			}
		}
		return ret;
	}
}
