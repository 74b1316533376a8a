package com.lantato.tvc.reportgenerator.impl;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.table.TableBean;
import com.lantato.tvc.reportgenerator.Converter;
import com.lantato.tvc.reportgenerator.ConverterCtx;
import com.lantato.tvc.reportgenerator.DataExtractor;
import com.lantato.tvc.reportgenerator.DataExtractorCtx;
import com.lantato.tvc.reportgenerator.convert.FOConverter;
import com.lantato.tvc.reportgenerator.xml.DefaultXMLSerializer;

import java.io.IOException;

/**
 * Use this custom report class when you have implemented a {@link TableBean table}
 * that will be used by out of the box TVC converters like {@link FOConverter}.
 */
public abstract class TableBeanBasedCustomReport extends CustomReport implements Converter, DataExtractor {

  private static final long serialVersionUID = 1;

  /**
   * Constructor.
   */
  public TableBeanBasedCustomReport() {
    super();
  }

  /**
   * Create the {@link TableBean} to be used as data to the report.
   *
   * @return a not-null table object.
   * @throws TVCException if the table could not be created
   */
  protected abstract TableBean<?> createTableBean() throws TVCException;

  /**
   * This report is its own extractor and its own converter.
   */
  @Override
  public DataExtractor getDataExtractor() {
    return this;
  }

  /**
   * A new table bean is created on every extraction; it must not be null per the createTableBean
   * contract.
   */
  @Override
  public void extract(DataExtractorCtx ctx) throws TVCException, IOException {
    DefaultXMLSerializer.defaultInstance().serialize(ctx, createTableBean());
  }

  @Override
  public void convert(ConverterCtx ctx) throws IOException {
    // Always delegates to the FO converter, whatever output format is configured.
    FOConverter.getInstance().convert(ctx);
  }
}
