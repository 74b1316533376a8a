/*
 * Closes the current marked content sequence on the extractor that is running the content stream.
 */
package com.lantato.tvc.pdfbox.util.operator;

import com.lantato.tvc.pdfbox.cos.COSBase;
import com.lantato.tvc.pdfbox.util.PDFMarkedContentExtractor;
import com.lantato.tvc.pdfbox.util.PDFOperator;

import java.io.IOException;
import java.util.List;

/**
 * This is an end marked content sequence.
 */
public class EndMarkedContentSequence extends OperatorProcessor
{
    /**
     * {@inheritDoc}
     */
    @Override
    public void process(PDFOperator operator, List<COSBase> arguments) throws IOException
    {
        // Other stream engines don't track marked content, so for them the operator is ignored
        // rather than failing on a cast.
        if(context instanceof PDFMarkedContentExtractor)
        {
            ((PDFMarkedContentExtractor)context).endMarkedContentSequence();
        }
    }
}
