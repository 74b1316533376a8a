// Stand-in for the ENOVIA Java API class com.matrixone.jdl.bosSelectObjectsDataSt (part of the in-process stand-in for the ENOVIA server).
package com.matrixone.jdl;

/** Holds a low-level select result. */
public class bosSelectObjectsDataSt {

	public bosSelectObjectsSt objects;
}
