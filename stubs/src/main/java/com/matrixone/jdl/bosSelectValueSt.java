// Stand-in for the ENOVIA Java API class com.matrixone.jdl.bosSelectValueSt (part of the in-process stand-in for the ENOVIA server).
package com.matrixone.jdl;

/** One selected value: indexes of the select and of the value in the result's strings, and the value's type. */
public class bosSelectValueSt {

	public int nameIndex;
	public int valueIndex;
	public short type;
}
