/*
 * Replaces each line feed in text with a "br" element and drops carriage returns, so a CR LF pair
 * gives one break; the text between breaks goes on through addText. Nothing more is written once
 * the writer has truncated, since startElement would still add breaks after the ellipsis.
 */
package com.lantato.tvc.core.html.format;

import java.util.StringTokenizer;

public class NewLineFormatter implements Formatter {
    
    public static final Formatter INSTANCE = new NewLineFormatter();
    
    public static Formatter getInstance() {
        return INSTANCE;
    }

    private NewLineFormatter() {
        // Prevent instantiation of this class.
    }
    
    @Override
    public void format(String text, FormatWriter out) {
        if (out.wasTruncated()) {
            return;
        }

        StringTokenizer tokens = new StringTokenizer(text, "\r\n", true);
        while (tokens.hasMoreTokens()) {
            String token = tokens.nextToken();
            if ("\n".equals(token)) {
                out.startElement("br");
            }
            else if ("\r".equals(token)) {
                // Ignore.
            }
            else {
                out.addText(token);
                if (out.wasTruncated()) {
                    return;
                }
            }
        }
    }
}
