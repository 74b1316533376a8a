/*
 * Case that matches only when the given version and the current version compare as equal.
 */
package com.lantato.tvc.core.taglib;

public class VersionEqualsTag extends VersionCaseTag {

	private static final long serialVersionUID = 1L;

	@Override
	protected boolean evaluate(int i) {
		return i == 0;
	}
}
