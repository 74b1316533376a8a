/*
 * Builds the image list for an image flow. With no query it returns the images of the
 * environment's own object. With a query it fetches the primary images of the matched objects and
 * can retitle them from a title format whose macros are resolved per object.
 */
package com.lantato.tvc.core.gui.imageflow.model.finder;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.db.aef.macro.BusinessObjectMacroParserUtils;
import com.lantato.tvc.core.gui.image.ImageFormat;
import com.lantato.tvc.core.gui.imageflow.model.Image;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

public class PrimaryImageFinder extends FinderBase {
	private static final Logger logger = Logger.getLogger(PrimaryImageFinder.class);
	
	public PrimaryImageFinder(Query query, ImageFormat imageFormat,
			String titleFormat) {
		super(query, imageFormat, titleFormat);
	}
	
	@Override
	public Image[] getImages(Environment env) throws TVCException {
		Query q = getQuery();
		if (q == null) {
			// Env is the object...
			return ImageUtils.getObjectImageURLs(env.getObjectId(), getImageFormat(), env.getImageData());
		} else {
			String[] oids = q.getObjectIds(env);
			// A null or empty id array gives an empty image array without calling ImageUtils.
			if (oids == null || oids.length == 0) {
				return new Image[0];
			} else {
				if (logger.isDebugEnabled()) {
					logger.debug("Got " + oids.length + " objects(s) from query...");
				}
				// Only this query path applies the title format; images of the environment's own
				// object keep their titles.
				return updateTitles(getTitleFormat(), env, ImageUtils.getPrimaryImageURLs(oids, getImageFormat(), env.getImageData()));
			}
		}
	}
	
	static Image[] updateTitles(final String titleFormat, final Environment env, final Image[] images) throws TVCException {
		// A null or empty image array, or a blank format, returns the images unchanged.
		if (images != null && images.length > 0 && !StringUtils.isOnlyWhitespaceOrEmpty(titleFormat)) {
			String[] titles = BusinessObjectMacroParserUtils.resolveMacros(getObjectIds(images), titleFormat, env.getLocale());
			for (int i = 0; i < titles.length; i++) {
				// A blank resolved title leaves that image's current title in place.
				if (!StringUtils.isOnlyWhitespaceOrEmpty(titles[i])) {
					images[i].setTitle(titles[i]);
				}
			}
		}
		return images;
	}
	
	static String[] getObjectIds(final Image[] images) {
		String[] oids = new String[images.length];
		for (int i = 0; i < images.length; i++) {
			// Each image's object id is read from its "objectId" parameter, so titles line up with
			// images by position.
			oids[i] = (String)images[i].getParameters().get("objectId");
		}
		return oids;
	}
}
