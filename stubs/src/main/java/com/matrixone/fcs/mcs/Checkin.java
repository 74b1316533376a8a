// Stand-in for the ENOVIA Java API class com.matrixone.fcs.mcs.Checkin (part of the in-process stand-in for the ENOVIA server).
package com.matrixone.fcs.mcs;

import java.util.ArrayList;

import matrix.db.BusinessObjectProxy;
import matrix.db.Context;
import matrix.util.MatrixException;

/** File collaboration server checkin: this database has no such server. */
public class Checkin {

	public static void doIt(Context ctx, String receipt, String store, ArrayList<BusinessObjectProxy> items)
			throws MatrixException {
		throw new MatrixException("No file collaboration server: files are checked in and out through BusinessObject");
	}
}
