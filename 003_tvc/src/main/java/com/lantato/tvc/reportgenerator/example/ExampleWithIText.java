/*
 * Example report that writes a one-page PDF reading Hello World straight to the report output
 * stream with the bundled iText library.
 */
package com.lantato.tvc.reportgenerator.example;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.util.pdf.PDFPageSize;
import com.lantato.tvc.lowagie.text.Document;
import com.lantato.tvc.lowagie.text.DocumentException;
import com.lantato.tvc.lowagie.text.Paragraph;
import com.lantato.tvc.lowagie.text.pdf.PdfWriter;
import com.lantato.tvc.reportgenerator.DataExtractor;
import com.lantato.tvc.reportgenerator.DataExtractorCtx;
import com.lantato.tvc.reportgenerator.impl.CustomReport;

import java.io.IOException;

public class ExampleWithIText extends CustomReport
                              implements DataExtractor {

    private static final long serialVersionUID = 1L;

    /**
     * The library's DocumentException is wrapped in TVCException so it fits the extract signature.
     */
    public void extract(DataExtractorCtx ctx) throws TVCException, IOException {
        try {
            extractImpl(ctx);
        }
        catch(DocumentException de) {
            throw new TVCException("unable to create PdfWriter", de);
        }
    }

    protected void extractImpl(DataExtractorCtx ctx) throws DocumentException, IOException {
        Document iTextDocument = new Document(PDFPageSize.LETTER.size());
        // The writer must be attached to the document before open so that content added afterwards
        // is written as PDF to the stream from ctx.
        PdfWriter.getInstance(iTextDocument, ctx.getOutputStream());
        iTextDocument.open();

        iTextDocument.newPage();
        iTextDocument.add(new Paragraph("Hello World"));

        // finalize the document
        iTextDocument.close();
    }

    public DataExtractor getDataExtractor() {
        return this;
    }

}
