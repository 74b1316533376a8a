/*
 * Resolves an image spec of the form "type/file?params" to an ImageRef by asking a fixed, ordered
 * list of handlers. The type before the first slash selects handlers, the rest is the file, and
 * any query string is parsed into parameters. The first non-null result wins; a spec that is
 * blank, has no slash or finds no handler yields null.
 */
package com.lantato.tvc.reportgenerator.fop.image;

import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.URLUtils;
import com.lantato.tvc.log4j.Logger;

import java.util.Collection;
import java.util.LinkedList;
import java.util.Map;

public class ImageResolver {

	private static final Logger logger = Logger.getLogger(ImageResolver.class);
	private static ImageResolver instance = null;

	public static ImageResolver getInstance() {
		if (instance == null) {
			synchronized (ImageResolver.class) {
				if (instance == null) {
					instance = new ImageResolver();
				}
			}
		}
		return instance;
	}

	private final Collection<ImageHandler> handlers;

	/**
	 * Order matters: specific handlers come first, and BrokenImageHandler accepts every type, so
	 * it must stay last.
	 */
	private ImageResolver() {
		handlers = new LinkedList<ImageHandler>();
		handlers.add(new TypeImageHandler());
		handlers.add(new BusinessObjectImageHandler());
		handlers.add(new ChartImageHandler());
		handlers.add(new CheckedInImageHandler());
		handlers.add(new BrokenImageHandler());
	}

	public ImageRef resolve(String spec) {
		if (StringUtils.isOnlyWhitespaceOrEmpty(spec)) {
			return null;
		}

		// Start time for the debug timing logged in the finally block.
		long t0 = System.currentTimeMillis();
		ImageRef ret = null;

		int slashPos = spec.indexOf('/');
		// A spec without a slash, such as "logo", has no type and is rejected.
		if (slashPos == -1) {
			return null;
		}
		String imageType = spec.substring(0, slashPos);
		try {
			String file = spec.substring(slashPos + 1);

			Map<String, String[]> params = null;
			int paramSeparator = file.indexOf('?');
			if (paramSeparator != -1) {
				// Parameters are parsed from the whole string: "sales?objectId=1.2" yields the
				// objectId parameter and file "sales".
				params = URLUtils.parseParameters(file);
				file = file.substring(0, paramSeparator);
			}
			for (ImageHandler handler : handlers) {
				if (handler.isHandled(imageType)) {
					if (logger.isDebugEnabled()) {
						logger.debug(String.format("Using handler '%s' for image type '%s'", handler.getClass()
								.getName(), imageType));
					}
					ret = handler.getImage(file, params);
					// A handler that accepts the type but returns null lets the loop try the next
					// matching handler.
					if (ret != null) {
						return ret;
					}
				}
			}
			// Also reached when matching handlers all returned null, not only when none accepted
			// the type.
			logger.warn(String.format("No handler found for type '%s'", imageType));
			return null;
		} catch (Exception e) {
			logger.error("Unable to resolve stream", e);
			return null;
		} finally {
			// Timing is logged only for a resolved image; the early null returns and failures skip
			// it.
			if (ret != null && logger.isDebugEnabled()) {
				logger.debug(String.format("Image stream resolved [time=%d ms., type=%s, contentType=%s]",
						System.currentTimeMillis() - t0, imageType, ret.getContentType()));
			}
		}
	}

}
