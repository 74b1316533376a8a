/*
 * A readable image with its MIME type, which may be null when unknown.
 */
package com.lantato.tvc.reportgenerator.fop.image;

import java.io.IOException;
import java.io.InputStream;

public interface ImageRef {

	InputStream getInputStream() throws IOException;

	String getContentType();

}
