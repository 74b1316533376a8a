// Stand-in for the ENOVIA Java API class com.matrixone.fcs.mcs.CheckinStart (part of the in-process stand-in for the ENOVIA server).
package com.matrixone.fcs.mcs;

import java.util.ArrayList;

import matrix.db.BusinessObjectProxy;
import matrix.db.Context;
import matrix.db.TicketWrapper;
import matrix.util.MatrixException;

/** File collaboration server checkin: this database has no such server. */
public class CheckinStart {

	public static TicketWrapper doIt(Context ctx, String connect, String store, ArrayList<BusinessObjectProxy> items)
			throws MatrixException {
		throw new MatrixException("No file collaboration server: files are checked in and out through BusinessObject");
	}

	public static TicketWrapper doIt(Context ctx, String connect, String store, String location,
			ArrayList<BusinessObjectProxy> items) throws MatrixException {
		throw new MatrixException("No file collaboration server: files are checked in and out through BusinessObject");
	}
}
