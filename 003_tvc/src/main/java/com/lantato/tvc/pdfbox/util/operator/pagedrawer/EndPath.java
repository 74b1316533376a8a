/*
 * Ends the current path without painting it by clearing the page drawer's line path.
 */
package com.lantato.tvc.pdfbox.util.operator.pagedrawer;

import com.lantato.tvc.pdfbox.cos.COSBase;
import com.lantato.tvc.pdfbox.pdfviewer.PageDrawer;
import com.lantato.tvc.pdfbox.util.PDFOperator;
import com.lantato.tvc.pdfbox.util.operator.OperatorProcessor;

import java.util.List;

/**
 * End path operator.
 *
 */
public class EndPath extends OperatorProcessor
{
    /**
     * {@inheritDoc}
     */
    @Override
    public void process(PDFOperator operator, List<COSBase> arguments)
    {
        // The cast assumes this operator is only registered on a PageDrawer; any other engine
        // makes it throw a ClassCastException.
        PageDrawer drawer = (PageDrawer)context;
        drawer.getLinePath().reset();
    }
}
