// Stand-in for the ENOVIA Java API class com.matrixone.jdl.bosLocationSt (part of the in-process stand-in for the ENOVIA server).
package com.matrixone.jdl;

/** Where a file is kept for the file collaboration server. */
public class bosLocationSt {

	public boolean isStore;
	public String locationName;
}
