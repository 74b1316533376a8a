// Stand-in for the ENOVIA Java API class com.matrixone.fcs.mcs.PreCheckin (part of the in-process stand-in for the ENOVIA server).
package com.matrixone.fcs.mcs;

import matrix.db.Context;
import matrix.db.TicketWrapper;
import matrix.util.MatrixException;

/** File collaboration server checkin without an object: this database has no such server. */
public class PreCheckin {

	public static boolean isEligible(Context ctx, String store) throws MatrixException {
		return false;
	}

	public static TicketWrapper doIt(Context ctx, String store, String location, int count) throws MatrixException {
		throw new MatrixException("No file collaboration server: files are checked in and out through BusinessObject");
	}

	public static TicketWrapper doIt(Context ctx, String store, String location, String connect, int count)
			throws MatrixException {
		throw new MatrixException("No file collaboration server: files are checked in and out through BusinessObject");
	}
}
