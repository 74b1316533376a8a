/*
 * Finds every image in the configured format for either the context object or, when a query is
 * set, the objects the query returns. PrimaryImageFinder.updateTitles then applies the title
 * format.
 */
package com.lantato.tvc.core.gui.imageflow.model.finder;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.gui.image.ImageFormat;
import com.lantato.tvc.core.gui.imageflow.model.Image;

public class ImagesForObjectFinder extends FinderBase {

	// Constructor

	public ImagesForObjectFinder(final Query query, final ImageFormat imageFormat,
			final String titleFormat) {
		super(query, imageFormat, titleFormat);
	}

	// Methods

	@Override
	public Image[] getImages(final Environment env) throws TVCException {
		final Query q = getQuery();
		Image[] images;
		// Without a query the context object is used alone. A null context id gives null images,
		// which are passed on as they are.
		if (q == null) {
			images =
					ImageUtils.getObjectImageURLs(env.getObjectId(), getImageFormat(),
							env.getImageData());
		} else {
			images =
					ImageUtils.getObjectImageURLs(q.getObjectIds(env), getImageFormat(),
							env.getImageData());
		}
		return PrimaryImageFinder.updateTitles(getTitleFormat(), env, images);
	}

}
