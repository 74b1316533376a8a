/*
 * Handles the "busimage" type: treats the spec as a business object id, loads that object's image
 * and wraps it as a GIF reference that encodes on demand.
 */
package com.lantato.tvc.reportgenerator.fop.image;

import com.lantato.tvc.core.util.ImageUtils;
import com.lantato.tvc.log4j.Logger;

import java.util.Map;

public final class BusinessObjectImageHandler extends ImageHandler {

	private static final Logger logger = Logger.getLogger(BusinessObjectImageHandler.class);

	@Override
	public ImageRef getImage(String spec, Map<String, String[]> params) {
		try {
			// The GIF encoding happens later, each time the stream is read, not here.
			return new GIFImageRef(ImageUtils.getImage(spec));
		} catch (Exception e) {
			logger.error("Unable to retreive business object image [objectId=" + spec + ", reason=" + e.getMessage()
					+ "]");
			// Returning null lets ImageResolver go on to later handlers that accept the type.
			return null;
		}
	}

	@Override
	public boolean isHandled(String type) {
		return "busimage".equals(type);
	}

}
