// Stand-in for the ENOVIA Java API class com.matrixone.fcs.mcs.McsBase (part of the in-process stand-in for the ENOVIA server).
package com.matrixone.fcs.mcs;

/** Names of the file collaboration server's request parameters. */
public class McsBase {

	public static String resolveFcsParam(String name) {
		return name;
	}
}
