/*
 * Case that matches when the comparison result is negative, meaning the given version sorts before
 * the current one.
 */
package com.lantato.tvc.core.taglib;

public class VersionAfterTag extends VersionCaseTag {

	private static final long serialVersionUID = 1L;

	@Override
	protected boolean evaluate(int i) {
		return i < 0;
	}
}
