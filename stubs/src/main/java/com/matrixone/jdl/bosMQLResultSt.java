// Stand-in for the ENOVIA Java API class com.matrixone.jdl.bosMQLResultSt (part of the in-process stand-in for the ENOVIA server).
package com.matrixone.jdl;

/** The low-level result of an MQL command: status 1 is success; the texts are given in both forms. */
public class bosMQLResultSt {

	public int status;
	public bosStringSt[] results;
	public bosStringSt[] errors;
	public String[] results_2;
	public String[] errors_2;
}
