package com.lantato.tvc.reportgenerator.example;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.reportgenerator.Converter;
import com.lantato.tvc.reportgenerator.ConverterCtx;
import com.lantato.tvc.reportgenerator.DataExtractor;
import com.lantato.tvc.reportgenerator.DataExtractorCtx;
import com.lantato.tvc.reportgenerator.impl.CustomReport;

import java.io.IOException;

/**
 * Bare template for a custom report that does both steps itself: extraction and conversion.
 */
public class Example extends CustomReport
                     implements DataExtractor, Converter {

    private static final long serialVersionUID = 1L;

    /**
     * This report is its own extractor.
     */
    public DataExtractor getDataExtractor() {
        return this;
    }

    public void extract(DataExtractorCtx ctx) throws TVCException, IOException {
        // This method extracts data from M3, i.e. create an XML file.
    }

    /**
     * This report is also its own converter, so convert gets the XML written by extract.
     */
    public Converter getConverter() {
        return this;
    }

    public void convert(ConverterCtx ctx) throws IOException {
        // This method creates a new PDF (or any other format) file based on the XML data
        // created by the method "extract"
    }

}
