/*
 * Supplies image URLs that go through a file server when certain platform classes are on the
 * classpath. canUse probes for those classes and one method by reflection. create works out the
 * file server URL from the location, falls back to the MCS URL and store, and hands the result to
 * ImageURLImpl.
 */
package com.lantato.tvc.core.gui.image.v6;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.gui.image.FileServer;
import com.lantato.tvc.core.gui.image.ImageURL;
import com.lantato.tvc.core.gui.image.ImageURLFactory;

import java.util.HashMap;

import matrix.db.Context;

public class ImageURLFactoryImpl extends ImageURLFactory {

	@Override
	protected boolean canUse() {
		// Any failure to load a class or find the method is caught as Throwable, linkage errors
		// included, and reported as unusable.
		try {
			String[] check = {
					"com.matrixone.fcs.backend.CheckoutHandler",
					"com.matrixone.fcs.common.Resources",
					"com.matrixone.jdl.bosBusinessObjectFile",
					"com.matrixone.jdl.bosFCSReturnSt",
					"com.matrixone.jdl.bosLocationSt",
					"com.matrixone.util.Security"};
			for (String className : check) {
				Class.forName(className);
			}
			Class<?> chCls = Class.forName(check[0]);
			chCls.getMethod("processGetStaticFileURL", Context.class, String[].class);
			return true;
		} catch (Throwable e) {
			return false;
		}
	}

	@Override
	public ImageURL create(String oid, String format, String fileName,
			String modifiedDate, String store, String location,
			HashMap<?, ?> imageData) {
		// Both key spellings are accepted, and the lowercase one wins when both are present.
		String mcsURL = (String)imageData.get("mcsURL");
		if (mcsURL == null) {
			mcsURL = (String)imageData.get("MCSURL");
		}
		String fcsURL = FileServer.getURL(location);
		if (fcsURL == null) {
			// Could not resolve fcsURL from location (store name) try resolving from mcsURL.
			location = store;
			fcsURL = mcsURL;
		}

		return ImageURLImpl.create(oid, format, fileName, modifiedDate, null, store, mcsURL, location, fcsURL);
	}

	@Override
	public ImageURL parse(String url) throws TVCException {
		return null;
	}
}
