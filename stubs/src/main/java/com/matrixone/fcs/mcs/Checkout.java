// Stand-in for the ENOVIA Java API class com.matrixone.fcs.mcs.Checkout (part of the in-process stand-in for the ENOVIA server).
package com.matrixone.fcs.mcs;

import java.util.ArrayList;
import java.util.Base64;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectProxy;
import matrix.db.Context;
import matrix.db.TicketWrapper;
import matrix.util.MatrixException;

/**
 * File collaboration server checkout. This database has no such server, so it is never eligible; asked
 * anyway, it hands the file back in a data: URL.
 */
public class Checkout {

	public static boolean isEligible(Context ctx, ArrayList<BusinessObjectProxy> items) throws MatrixException {
		return false;
	}

	public static boolean isEligible(Context ctx, String connect, ArrayList<BusinessObjectProxy> items)
			throws MatrixException {
		return false;
	}

	public static TicketWrapper doIt(Context ctx, String connect, ArrayList<BusinessObjectProxy> items)
			throws MatrixException {
		return doIt(ctx, connect, null, items);
	}

	public static TicketWrapper doIt(Context ctx, String connect, String location,
			ArrayList<BusinessObjectProxy> items) throws MatrixException {
		BusinessObjectProxy file = items.get(0);
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		new BusinessObject(file.getOID()).checkoutFile(ctx, false, file.getFormat(), file.getFileName(), bytes);
		return new TicketWrapper("data:application/octet-stream;base64,"
				+ Base64.getEncoder().encodeToString(bytes.toByteArray()), "");
	}
}
