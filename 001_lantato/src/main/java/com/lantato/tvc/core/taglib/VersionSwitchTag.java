/*
 * Container that lets only the first matching nested version case include its body. Subclasses
 * supply the version cases compare against.
 */
package com.lantato.tvc.core.taglib;

import com.lantato.tvc.core.db.MxVersion;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public abstract class VersionSwitchTag extends TagSupport {

	private static final long serialVersionUID = 1L;

	private boolean hasMatch;

	public int handleCase(VersionCaseTag caseTag) throws JspException {
		// Once a case has matched, every later case is skipped, even one that would also match.
		if (hasMatch) {
			return SKIP_BODY;
		}
		if (caseTag.evaluate()) {
			hasMatch = true;
			return EVAL_BODY_INCLUDE;
		}
		return SKIP_BODY;
	}

	@Override
	public int doStartTag() {
		return EVAL_BODY_INCLUDE;
	}

	@Override
	public int doEndTag() {
		// Cleared so a reused switch instance starts the next use without a match.
		hasMatch = false;
		return EVAL_PAGE;
	}

	public abstract MxVersion currentVersion() throws JspException;
}
