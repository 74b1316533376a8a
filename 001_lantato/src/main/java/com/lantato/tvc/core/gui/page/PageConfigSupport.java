/*
 * Marks an object that holds a PageConfig it can hand out or have replaced.
 */
package com.lantato.tvc.core.gui.page;

public interface PageConfigSupport {

	public PageConfig getPageConfig();
	public void setPageConfig(PageConfig pageConfig);
	
}
