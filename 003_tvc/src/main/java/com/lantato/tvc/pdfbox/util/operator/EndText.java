package com.lantato.tvc.pdfbox.util.operator;

import com.lantato.tvc.pdfbox.cos.COSBase;
import com.lantato.tvc.pdfbox.util.PDFOperator;

import java.util.List;

/**
 * End text operator,
 * clears the text matrix and the text line matrix.
 *
 */
public class EndText extends OperatorProcessor
{
    /**
     * {@inheritDoc}
     */
    @Override
    public void process(PDFOperator operator, List<COSBase> arguments)
    {
        // Leaving a text object drops both matrices, and they stay null until something sets them
        // again.
        context.setTextMatrix( null );
        context.setTextLineMatrix( null );
    }
}
