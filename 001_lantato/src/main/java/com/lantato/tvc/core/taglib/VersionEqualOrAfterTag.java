/*
 * Case that matches when the given version equals or sorts before the current one.
 */
package com.lantato.tvc.core.taglib;

public class VersionEqualOrAfterTag extends VersionCaseTag {

	private static final long serialVersionUID = 1L;

	@Override
	protected boolean evaluate(int i) {
		return i <= 0;
	}
}
