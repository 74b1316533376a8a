/*
 * Contract for image sources: isHandled selects a handler by type and getImage returns a reference
 * or null so the next handler is tried.
 */
package com.lantato.tvc.reportgenerator.fop.image;

import java.util.Map;

public abstract class ImageHandler {

	public abstract boolean isHandled(String type);

	public abstract ImageRef getImage(String spec, Map<String, String[]> params);

}
