/*
 * Implements the move-and-set-leading text operator by delegating to two other operators. It first
 * sets the leading to the negated vertical offset, then moves the text position with the original
 * operands.
 */
package com.lantato.tvc.pdfbox.util.operator;

import com.lantato.tvc.pdfbox.cos.COSBase;
import com.lantato.tvc.pdfbox.cos.COSFloat;
import com.lantato.tvc.pdfbox.cos.COSNumber;
import com.lantato.tvc.pdfbox.util.PDFOperator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Move text to the next line.
 *
 */
public class MoveTextSetLeading extends OperatorProcessor
{
    /**
     * {@inheritDoc}
     */
    @Override
    public void process(PDFOperator operator, List<COSBase> arguments) throws IOException
    {
        // Only the second operand, the vertical offset, feeds the leading: operands 0 -14 set a
        // leading of 14 and then move down 14 units.
        COSNumber y = (COSNumber)arguments.get( 1 );
        List<COSBase> args = new ArrayList<COSBase>();
        args.add( new COSFloat( -1 * y.floatValue() ));
        context.processOperator( "TL", args );
        context.processOperator( "Td", arguments );
    }
}
