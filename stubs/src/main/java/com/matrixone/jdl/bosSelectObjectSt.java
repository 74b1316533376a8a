// Stand-in for the ENOVIA Java API class com.matrixone.jdl.bosSelectObjectSt (part of the in-process stand-in for the ENOVIA server).
package com.matrixone.jdl;

/** The selected values of one object or relationship in a low-level select result. */
public class bosSelectObjectSt {

	public bosSelectValueSt[] array;
}
