// Stand-in for the ENOVIA Java API class com.matrixone.jdl.bosBusinessObjectFile (part of the in-process stand-in for the ENOVIA server).
package com.matrixone.jdl;

import matrix.db.BusinessObjectProxy;
import matrix.util.MatrixException;

/** The file collaboration server view of a business object's files: this database has no such server. */
public class bosBusinessObjectFile {

	public bosLocationSt getCheckoutFCSLocation(String format, String fileName, String location)
			throws MatrixException {
		throw new MatrixException("No file collaboration server: files are checked in and out through BusinessObject");
	}

	public bosFCSReturnSt checkoutFCSNew(BusinessObjectProxy proxy, boolean unused) throws MatrixException {
		throw new MatrixException("No file collaboration server: files are checked in and out through BusinessObject");
	}
}
