// Stand-in for the ENOVIA Java API class com.matrixone.jdl.bosFCSReturnSt (part of the in-process stand-in for the ENOVIA server).
package com.matrixone.jdl;

/** A file collaboration server checkout: the file's hashed name and size. */
public class bosFCSReturnSt {

	public String hashName;
	public long size;
}
