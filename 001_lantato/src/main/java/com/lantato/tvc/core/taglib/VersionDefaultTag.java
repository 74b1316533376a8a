/*
 * Fallback case that always matches. It only takes effect if no earlier case in the same switch
 * has matched.
 */
package com.lantato.tvc.core.taglib;

import javax.servlet.jsp.JspException;

public class VersionDefaultTag extends VersionCaseTag {

	private static final long serialVersionUID = 1L;

	@Override
	public boolean evaluate() throws JspException {
		return true;
	}
}
