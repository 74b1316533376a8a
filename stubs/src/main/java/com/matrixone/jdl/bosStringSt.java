// Stand-in for the ENOVIA Java API class com.matrixone.jdl.bosStringSt (part of the in-process stand-in for the ENOVIA server).
package com.matrixone.jdl;

/** A string in a low-level result. */
public class bosStringSt {

	public String str;

	public bosStringSt(String str) {
		this.str = str;
	}
}
