/*
 * A report whose data is a TableBean supplied by the caller through setTableBean. One shared
 * extractor takes the report from the context, makes sure every row is validated, and serializes
 * the table to XML with the serializer chosen for that report.
 */
package com.lantato.tvc.reportgenerator.impl;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.table.DefaultFlatTableBean;
import com.lantato.tvc.core.table.TableBean;
import com.lantato.tvc.core.table.TableUtils;
import com.lantato.tvc.reportgenerator.DataExtractor;
import com.lantato.tvc.reportgenerator.DataExtractorCtx;
import com.lantato.tvc.reportgenerator.xml.XMLSerializerUtils;

import java.io.IOException;

public class TableBeanReport extends ReportBase {

  private static final long serialVersionUID = 1;

  /**
   * Stateless and shared by all instances; it gets the report from the context, so the context
   * report must be a TableBeanReport or the cast fails.
   */
  private static final DataExtractor DATA_EXTRACTOR = new DataExtractor() {
    @Override
    public void extract(DataExtractorCtx ctx) throws TVCException, IOException {
      TableBeanReport r = (TableBeanReport)ctx.getReport();
      TableBean<?> t = r.getTableBean();
      // A missing table is replaced by a new DefaultFlatTableBean, so extraction still serializes
      // a table instead of failing on null.
      if (t == null) { // This really is a programming error
        t = new DefaultFlatTableBean();
      }
      TableUtils.ensureAllRowsValidated(t); // Now we know all rows in the TableBean has been validated.
      // Serialize the table to XML.
      XMLSerializerUtils.getXMLSerializer(r).serialize(ctx, t);
    }
  };

  private TableBean<?> table;
  
  /***
   * Construct an empty instance.
   */
  public TableBeanReport() {
    super();
  }

  public TableBean<?> getTableBean() {
    return table;
  }

  public void setTableBean(TableBean<?> table) {
    this.table = table;
  }

  @Override
  public DataExtractor getDataExtractor() {
    return DATA_EXTRACTOR;
  }

  @Override
  public boolean isSerializable() {
    // Overrides the base value of true to report that this report is not serializable.
    return false;
  }
  
}
