/*
 * Last-resort handler that accepts every image type and returns the fallback image for the file,
 * passing no format.
 */
package com.lantato.tvc.reportgenerator.fop.image;

import java.util.Map;

public final class BrokenImageHandler extends ImageHandler {

	@Override
	public ImageRef getImage(String file, Map<String, String[]> params) {
		return ImageStreamUtils.getFallbackImage(null, file);
	}

	@Override
	public boolean isHandled(String type) {
		return true;
	}

}
