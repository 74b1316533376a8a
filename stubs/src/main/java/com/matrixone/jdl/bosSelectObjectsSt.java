// Stand-in for the ENOVIA Java API class com.matrixone.jdl.bosSelectObjectsSt (part of the in-process stand-in for the ENOVIA server).
package com.matrixone.jdl;

/** A low-level select result: per object its values, all strings kept once in both forms. */
public class bosSelectObjectsSt {

	public bosSelectObjectSt[] list;
	public bosStringSt[] strings;
	public String[] strings_2;
}
