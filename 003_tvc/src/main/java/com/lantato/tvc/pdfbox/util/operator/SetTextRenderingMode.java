/*
 * Sets the text rendering mode by storing the integer value of the operator's first operand in the
 * text state of the current graphics state.
 */
package com.lantato.tvc.pdfbox.util.operator;

import com.lantato.tvc.pdfbox.cos.COSBase;
import com.lantato.tvc.pdfbox.cos.COSNumber;
import com.lantato.tvc.pdfbox.util.PDFOperator;

import java.io.IOException;
import java.util.List;

/**
 * Set Text Rendering Mode operator.
 */
public class SetTextRenderingMode extends OperatorProcessor
{
    /**
     * {@inheritDoc}
     */
    @Override
    public void process(PDFOperator operator, List<COSBase> arguments) throws IOException
    {
        // The operand must be a number; any other object type makes this cast throw a
        // ClassCastException.
        COSNumber mode = (COSNumber) arguments.get( 0 );
        context.getGraphicsState().getTextState().setRenderingMode( mode.intValue() );
    }

}
