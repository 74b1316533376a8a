/*
 * Shared state for image finders: the query that picks objects, the image format to fetch and the
 * title format. Subclasses implement only getImages. A null query or format is left for subclasses
 * and ImageUtils to handle.
 */
package com.lantato.tvc.core.gui.imageflow.model.finder;

import com.lantato.tvc.core.gui.image.ImageFormat;

public abstract class FinderBase implements ImageFinder {

	// Fields

	private final Query query;
	private final ImageFormat imageFormat;
	private final String titleFormat;

	// Constructor

	public FinderBase(final Query query, final ImageFormat imageFormat, final String titleFormat) {
		this.query = query;
		this.imageFormat = imageFormat;
		this.titleFormat = titleFormat;
	}

	// Getters

	public Query getQuery() {
		return query;
	}

	public ImageFormat getImageFormat() {
		return imageFormat;
	}

	public String getTitleFormat() {
		return titleFormat;
	}

}
