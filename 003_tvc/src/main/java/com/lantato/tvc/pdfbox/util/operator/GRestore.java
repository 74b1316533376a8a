/*
 * Restores the previously saved graphics state by popping the engine's graphics stack and making
 * the popped entry current. It relies on a matching save having pushed that entry earlier.
 */
package com.lantato.tvc.pdfbox.util.operator;

import com.lantato.tvc.pdfbox.cos.COSBase;
import com.lantato.tvc.pdfbox.pdmodel.graphics.PDGraphicsState;
import com.lantato.tvc.pdfbox.util.PDFOperator;

import java.util.List;

/**
 * restore graphics state.
 */
public class GRestore extends OperatorProcessor
{
    /**
     * {@inheritDoc}
     */
    @Override
    public void process(PDFOperator operator, List<COSBase> arguments)
    {
        context.setGraphicsState( (PDGraphicsState)context.getGraphicsStack().pop() );
    }
}
