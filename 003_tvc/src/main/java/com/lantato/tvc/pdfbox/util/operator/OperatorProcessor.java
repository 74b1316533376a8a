package com.lantato.tvc.pdfbox.util.operator;

import com.lantato.tvc.pdfbox.cos.COSBase;
import com.lantato.tvc.pdfbox.util.PDFOperator;
import com.lantato.tvc.pdfbox.util.PDFStreamEngine;

import java.io.IOException;
import java.util.List;

/**
 * The base class for all operator processors.
 */
public abstract class OperatorProcessor
{
    /**
     * The context that the operators work with.
     */
    protected PDFStreamEngine context = null;

    /**
     * Constructor.
     */
    protected OperatorProcessor()
    {
    }

    /**
     * Get the context that the operators are working with.
     *
     * @return The context.
     */
    protected PDFStreamEngine getContext()
    {
        // Subclasses mostly read the protected field directly, and this returns the same
        // reference.
        return context;
    }

    /**
     * Set the context that the operators are working with.
     *
     * @param ctx The context.
     */
    public void setContext( PDFStreamEngine ctx )
    {
        // The context is null until this is called. Implementations dereference it without checks,
        // so it must be set before any operator runs.
        context = ctx;
    }

    /**
     * this will process the operator.
     * @param operator The operator that is being executed.
     * @param arguments List
     * @throws IOException If there is an error processing the operator.
     */
    public abstract void process(PDFOperator operator, List<COSBase> arguments) throws IOException;
}
