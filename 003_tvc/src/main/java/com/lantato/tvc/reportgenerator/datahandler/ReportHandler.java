/*
 * Base class for handlers whose cell content is XML text written per evaluated row, with the
 * report currently being produced passed in. The framework entry points prepareEvaluation and
 * populateCell are final. They delegate to the abstract prepare and populate, passing
 * ProducerChain.getCurrentReport() to both. Subclasses write markup only through the supplied
 * writer, and the base class turns it into a single string value.
 */
package com.lantato.tvc.reportgenerator.datahandler;

import com.lantato.tvc.core.db.table.evaluator.DataHandler;
import com.lantato.tvc.core.db.table.evaluator.EvaluatedData;
import com.lantato.tvc.core.db.table.evaluator.EvaluationInput;
import com.lantato.tvc.core.gui.table.Cell;
import com.lantato.tvc.core.gui.table.Column;
import com.lantato.tvc.core.gui.table.impl.StringCell;
import com.lantato.tvc.core.html.io.XMLWriter;
import com.lantato.tvc.core.html.io.XMLWriterFactory;
import com.lantato.tvc.reportgenerator.Report;
import com.lantato.tvc.reportgenerator.producer.ProducerChain;

import java.io.StringWriter;

public abstract class ReportHandler
implements DataHandler {

  public final void prepareEvaluation(Column column, EvaluationInput input) {
    prepare(column, input, ProducerChain.getCurrentReport());
  }

  public Cell createCell(Column column, EvaluatedData data) {
    return new StringCell(column);
  }

  public final void populateCell(Cell cell, EvaluatedData data) {
    StringWriter sw = new StringWriter();
    // The writer targets an in-memory buffer. finish() is called after populate and before the
    // buffer is read, so the cell receives the text only once writing is complete.
    XMLWriter xml = XMLWriterFactory.newWriter(sw);
    populate(xml, cell, data, ProducerChain.getCurrentReport());
    xml.finish();
    cell.addValue(sw.toString());
  }
  
  protected abstract void prepare(Column column, EvaluationInput input, Report r);
  protected abstract void populate(XMLWriter xml, Cell cell, EvaluatedData data, Report r);

}
