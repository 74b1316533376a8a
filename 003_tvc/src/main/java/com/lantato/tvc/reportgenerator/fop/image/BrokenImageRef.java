/*
 * Supplies a placeholder image for the given type from the classpath, first under the configured
 * file name and then under "0". When neither exists it returns an empty stream, so callers always
 * get a non-null stream.
 */
package com.lantato.tvc.reportgenerator.fop.image;

import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.log4j.Logger;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class BrokenImageRef implements ImageRef {

	private static final String BROKEN_IMAGE_BASE = "/com/lantato/tvc/reportgenerator/fop/image/res/";
	private static final Logger logger = Logger.getLogger(BrokenImageRef.class);
	/**
	 * Read once when the class loads; later changes to the property are not seen.
	 */
	private static final String DEFAULT_IMAGE_NAME = TVCSystem.getInstance().getProperty(
			"tvc.reportgenerator.brokenImageName", "0");
	private final String type;

	public BrokenImageRef(String type) {
		this.type = type;
	}

	@Override
	public String getContentType() {
		// For example type "png" gives "image/png"; the type is not checked against known formats.
		return "image/" + type;
	}

	@Override
	public InputStream getInputStream() {
		if (logger.isDebugEnabled()) {
			logger.debug("About to generate a fallback image [type=" + type + "]");
		}
		// With type "png" and the property unset, the path is
		// "/com/lantato/tvc/reportgenerator/fop/image/res/0.png".
		String path = BROKEN_IMAGE_BASE + DEFAULT_IMAGE_NAME + "." + type;
		InputStream in = getClass().getResourceAsStream(path);
		if (in == null) {
			if (logger.isDebugEnabled()) {
				logger.debug("Unable to find broken image [path=" + path + "]. Will try another one.");
			}
			// Retries with the default name, so a configured name without a matching resource
			// still yields an image.
			path = BROKEN_IMAGE_BASE + "0." + type;
			in = getClass().getResourceAsStream(path);
			if (in == null) {
				logger.error("Unable to find broken image??? [path=" + path + "]");
				// An empty stream instead of null keeps callers from failing when no placeholder
				// exists.
				return new ByteArrayInputStream(new byte[] {});
			}
		}
		return in;
	}

}
