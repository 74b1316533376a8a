/*
 * Gives a fallback image URL that uses a relative checkout servlet path instead of the file
 * server.
 */
package com.lantato.tvc.core.gui.image.v6;

import com.lantato.tvc.core.gui.image.ImageURL;
import com.lantato.tvc.core.util.URLUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class NoFcsImageURL extends ImageURL {

	protected NoFcsImageURL(String oid, String format, String fileName,
			String cookies, String modifiedDate, String mcsURL,
			String location, String fcsURL) {
		super(oid, format, fileName, cookies, modifiedDate, mcsURL, location, fcsURL);
	}

	@Override
	public String getURL()  {
	    try {
	        // %2$s reuses the encoded file name and %3$s inserts the format. For example, oid 1.2
	        // with file a b.png gives the path ../servlet/checkout/1.2/a+b.png.
	        return String.format("../servlet/checkout/%s/%s?format=%3$s&file=%2$s&lock=false",
				getOid(), URLEncoder.encode(getFileName(), "UTF-8"), URLUtils.encode(getFormat(), "UTF-8"));
	    } catch (UnsupportedEncodingException e) {
	        return null;
	    }
	}
}
