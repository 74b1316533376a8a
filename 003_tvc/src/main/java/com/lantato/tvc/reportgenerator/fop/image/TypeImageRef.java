package com.lantato.tvc.reportgenerator.fop.image;

import com.lantato.tvc.core.db.model.TypeInfo;
import com.lantato.tvc.core.util.ImageUtils;
import com.lantato.tvc.log4j.Logger;

import java.awt.Image;
import java.io.IOException;
import java.io.InputStream;

/**
 * Get a type image.
 * 
 *
 */
public class TypeImageRef implements ImageRef {

	/**
	 * Logger.
	 */
	private static final Logger logger = Logger.getLogger(TypeImageRef.class);
	
	/**
	 * The type of the icon.
	 */
	private final String type;
	
	/**
	 * Create a new instance.
	 * @param type	symbolic-name or name
	 */
	public TypeImageRef(String type) {
		this.type = type;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getContentType() {
		// The ImageUtils always returns GIF
		return "image/gif";
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public InputStream getInputStream() throws IOException {
		try {
			Image image = ImageUtils.getCachedTypeIcon(type);
			// On a cache miss the value is first tried as a type name, and only when no such type
			// exists is it used as a symbolic name.
			if (image == null) {	
				if (TypeInfo.exists(type)) {
					image = ImageUtils.getTypeImage(type, null);
				}
				else {
					// Symbolic name
					image = ImageUtils.getTypeImage(null, type);
				}
			}
			// Any exception, including one from a null or missing image, is logged at warn level
			// and answered with the GIF fallback, so callers never see a failure here.
			return ImageUtils.getStream(image);
		}
		catch (Exception e) {
			// Use fallback
			logger.warn("Problem to fetch type image, will use a fallback image [type=" + type + ", reason=" + e.getMessage() + "]");
			return ImageStreamUtils.GIF_FALLBACK.getInputStream();
		}
	}

}
