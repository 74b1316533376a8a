/*
 * Example report whose extractor writes a small XML document and whose conversion is handed to the
 * shared FOConverter instance.
 */
package com.lantato.tvc.reportgenerator.example;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.html.io.XMLWriter;
import com.lantato.tvc.reportgenerator.Converter;
import com.lantato.tvc.reportgenerator.DataExtractor;
import com.lantato.tvc.reportgenerator.DataExtractorCtx;
import com.lantato.tvc.reportgenerator.convert.FOConverter;
import com.lantato.tvc.reportgenerator.impl.CustomReport;

import java.io.IOException;

public class ExampleWithFOConversion extends CustomReport
                                     implements DataExtractor {

    private static final long serialVersionUID = 1L;

    public DataExtractor getDataExtractor() {
        return this;
    }

    public void extract(DataExtractorCtx ctx) throws TVCException, IOException {
        // This method extracts data from M3, i.e. create an XML file.
        XMLWriter writer = ctx.getXMLWriter();
        // Produces <my-root><sub>text</sub><next-sub foo="bar">hello world</next-sub></my-root>;
        // each endElement closes the most recently opened element, so the calls must stay
        // balanced.
        writer.startElement("my-root")
                .startElement("sub")
                    .addText("text")
                .endElement()
                .startElement("next-sub")
                    .addAttribute("foo", "bar")
                    .addText("hello world")
                .endElement()
            .endElement();
    }

    /**
     * No convert method is defined here; the FOConverter singleton turns the extracted XML into
     * the output format.
     */
    public Converter getConverter() {
        return FOConverter.getInstance();
    }

}
