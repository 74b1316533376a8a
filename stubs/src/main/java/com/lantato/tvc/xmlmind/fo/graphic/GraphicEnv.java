/*
 * Stand-in for the XMLmind XSL-FO Converter (XFC) interface GraphicEnv, which can't be had: what
 * the converter offers a graphic factory while it works.
 */
package com.lantato.tvc.xmlmind.fo.graphic;

import java.io.File;
import java.io.IOException;

public interface GraphicEnv {

	void reportWarning(String message);

	/**
	 * Creates a temporary file, deleted when the conversion ends, with the given suffix (no dot).
	 */
	File createTempFile(String suffix) throws IOException;
}
