/*
 * Serializable contract for a destination of generated report output: init receives the report,
 * process receives the produced content, and flags report enablement and abort-on-error.
 */
package com.lantato.tvc.reportgenerator.output;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.reportgenerator.Report;

import java.io.IOException;
import java.io.Serializable;

public interface OutputHandler extends Serializable {

    public boolean isEnabled();

    public void init(Report report);

    public void process(OutputHandlerCtx ctx) throws IOException, TVCException;

    public boolean isAbortOnError();

    public String getUIMessage();
}
