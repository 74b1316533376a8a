/*
 * Gives an output handler the report and its generated content, readable as a stream, copyable to
 * a stream, with its size.
 */
package com.lantato.tvc.reportgenerator.output;

import com.lantato.tvc.reportgenerator.Report;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface OutputHandlerCtx {
    public Report getReport();

    public InputStream getInput() throws IOException;

    public void writeTo(OutputStream os) throws IOException;

    public long getSize();
}
