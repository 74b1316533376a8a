package com.lantato.tvc.core.io.text;

import java.io.IOException;

/**
 * An exception thrown when parsing tabular data data.
 * A tabular data is a group of fields that can be broken into lines.
 */
public class TabularDataException extends IOException {
    /**
     * Thrown by CSVFormat for malformed input, with the line and a caret marker in the message.
     */
    private static final long serialVersionUID = 1L;

    public TabularDataException() {
    }
    
    public TabularDataException(String s) {
	super(s);
    }
}
