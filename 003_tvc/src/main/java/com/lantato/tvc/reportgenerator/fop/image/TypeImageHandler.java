/*
 * Claims only the exact type string typeimage and answers each request with a TypeImageRef for the
 * given name.
 */
package com.lantato.tvc.reportgenerator.fop.image;

import java.util.Map;

/**
 * Image-handler for the "typeimage:"-protocol.
 *
 */
public final class TypeImageHandler extends ImageHandler {

	/**
	 * Markup:<br>
	 *  - "typeimage:" ( symbolic-name | type-name )
	 */
	@Override
	public ImageRef getImage(String name, Map<String, String[]> params) {
		// The params map is ignored; the name is only looked up later, in TypeImageRef.
		return new TypeImageRef(name);
	}

	@Override
	public boolean isHandled(String type) {
		return "typeimage".equals(type);
	}

}
