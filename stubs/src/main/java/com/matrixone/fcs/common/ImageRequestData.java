// Stand-in for the ENOVIA Java API class com.matrixone.fcs.common.ImageRequestData (part of the in-process stand-in for the ENOVIA server).
package com.matrixone.fcs.common;

import java.util.ArrayList;
import java.util.HashMap;

import com.matrixone.fcs.mcs.Checkout;

import matrix.db.BusinessObjectProxy;
import matrix.db.Context;
import matrix.util.MatrixException;

/** The URLs of image files: this database has no file collaboration server, so each image comes as a data: URL. */
public class ImageRequestData {

	public static String[] getImageURLS(Context ctx, ArrayList<BusinessObjectProxy> files,
			HashMap<String, String> imageData) throws MatrixException {
		String[] urls = new String[files.size()];
		for (int i = 0; i < urls.length; i++) {
			ArrayList<BusinessObjectProxy> one = new ArrayList<BusinessObjectProxy>();
			one.add(files.get(i));
			urls[i] = Checkout.doIt(ctx, null, one).getActionURL();
		}
		return urls;
	}
}
