/*
 * Case that matches when the given version sorts after the current one, a positive comparison.
 */
package com.lantato.tvc.core.taglib;

public class VersionBeforeTag extends VersionCaseTag {

	private static final long serialVersionUID = 1L;

	@Override
	protected boolean evaluate(int i) {
		return i > 0;
	}
}
