/*
 * Multi-part numeric version with major and minor accessors and ordering.
 */
package com.lantato.tvc.core.util;

public interface Version extends Comparable<Version> {
	public int getMajor();
	public int getMinor();
	public boolean isAtLeast(int ... i);
	public int getVersionNumber(int i);
	public int[] getVersion();
}
