package com.lantato.tvc.pdfbox.util.operator;

import com.lantato.tvc.pdfbox.cos.COSBase;
import com.lantato.tvc.pdfbox.cos.COSFloat;
import com.lantato.tvc.pdfbox.util.PDFOperator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * T* Move to the next line.
 *
 */
public class NextLine extends OperatorProcessor
{
    /**
     * {@inheritDoc}
     */
    @Override
    public void process(PDFOperator operator, List<COSBase> arguments) throws IOException
    {
        //move text down to start of the next line
        List<COSBase> args = new ArrayList<COSBase>();
        args.add( new COSFloat( 0 ) );
        // Moves down by the current leading with no horizontal shift. With a leading of 12 this is
        // the same as 0 -12 Td.
        args.add( new COSFloat( -1 * context.getGraphicsState().getTextState().getLeading() ) );
        context.processOperator( "Td", args );
    }
}
