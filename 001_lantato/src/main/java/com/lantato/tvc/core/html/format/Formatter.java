/*
 * Rewrites text and passes the result onward through the given FormatWriter.
 */
package com.lantato.tvc.core.html.format;

public interface Formatter {
    
    void format(String text, FormatWriter out);

}
