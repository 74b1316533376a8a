/*
 * Describes one mail attachment by its name, its MIME content type and a stream that supplies its
 * contents.
 */
package com.lantato.tvc.core.util.mail;

import java.io.IOException;
import java.io.InputStream;

public interface Attachment {
    public String getName();
    public String getContentType();
    public InputStream getInputStream() throws IOException;
}
