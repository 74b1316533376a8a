/*
 * Package-private helpers for report implementations. newDataExtractor returns a DataExtractor
 * that, on each extract call, builds a TableBean from a DataProducer. It sets the table layout
 * either from the report's named table or from a default one built from the basic statements,
 * validates the table and serializes it as XML. The equals overloads match a parameter name
 * against a SymbolicName and an optional literal name; ReportBase.handleParameters uses them to
 * route runtime parameters.
 */
package com.lantato.tvc.reportgenerator.impl;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.BasicUtils;
import com.lantato.tvc.core.db.aef.naming.SymbolicName;
import com.lantato.tvc.core.gui.table.TableFactory;
import com.lantato.tvc.core.gui.table.impl.ColumnSettingsImpl;
import com.lantato.tvc.core.gui.table.impl.ConfigurableColumn;
import com.lantato.tvc.core.gui.table.impl.ConfigurableTable;
import com.lantato.tvc.core.gui.view.impl.ConfigurableView;
import com.lantato.tvc.core.table.TableBean;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.xml.datahandler.AttributesHandler;
import com.lantato.tvc.log4j.Level;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.reportgenerator.DataExtractor;
import com.lantato.tvc.reportgenerator.DataExtractorCtx;
import com.lantato.tvc.reportgenerator.impl.dataset.DataProducer;
import com.lantato.tvc.reportgenerator.impl.dataset.DataProducerContext;
import com.lantato.tvc.reportgenerator.xml.XMLSerializer;
import com.lantato.tvc.reportgenerator.xml.XMLSerializerUtils;

import java.io.IOException;

/**
 * Internal utility class for <b>impl</b>.
 */
abstract class Util {

  private static final Logger logger = Logger.getLogger(Util.class);

  /**
   * The extractor keeps r and dp, and each extract call builds a new table and reads the table
   * name only then, so a name set earlier through a "runtime.tableName" parameter is used.
   */
  static DataExtractor newDataExtractor(final ReportBase r, final DataProducer dp) {
    return new DataExtractor() {
      @Override
      public void extract(DataExtractorCtx ctx) throws IOException, TVCException {
        TableBean<?> table = dp.createTableBean(new DataProducerContext(r));
        // The cast assumes the producer's table uses a ConfigurableView; another view type throws
        // ClassCastException.
        ConfigurableView cv = (ConfigurableView)table.getView();
        final String tableName = r.getTableName();
        final TableFactory fac = TableFactory.getInstance();
        // A blank table name gives a default layout: one business-object column per basic
        // statement, plus two columns that share one settings object with preserved output and the
        // AttributesHandler, added with true and then false.
        if (StringUtils.isOnlyWhitespaceOrEmpty(tableName)) {
          if (logger.isEnabledFor(Level.WARN)) {
            logger.warn("No table defined for report [def=" + r.getReportDef() + "]. Will use a default table.");
          }
          ConfigurableTable ct = new ConfigurableTable();
          String s[] = BasicUtils.getBasicStatements();
          for (int i = 0; i < s.length; i++) {
            ConfigurableColumn cc = ct.addColumn(new ColumnSettingsImpl(), table.getEnv()); // add a column per basic statement
            cc.setExpression(s[i]);
            cc.setUsesBusinessObject(true);
          }
          // Add ids to the table.
          ColumnSettingsImpl cs = new ColumnSettingsImpl();
          cs.setPreserveOutput(true);
          cs.setDataHandlerClass(AttributesHandler.class.getName());
          ct.addColumn(cs, true, table.getEnv()); // add id column
          ct.addColumn(cs, false, table.getEnv()); // add refId column
          cv.setActiveTable(ct);
        } else {
          // Otherwise the named table is loaded through the TableFactory and made the view's
          // active table.
          cv.setActiveTable(fac.loadTable(tableName, table.getEnv()));
        }
        // Validation runs after the active table is set, so the table's rows are validated with
        // that layout before serialization.
        table.validate(table.getEnv());
        XMLSerializer ser = XMLSerializerUtils.getXMLSerializer(r);
        ser.serialize(ctx, table);
      }
    };
  }

  /**
   * Shorthand with no alternative request-parameter name.
   */
  static boolean equals(SymbolicName s, String name) {
    return equals(s, null, name);
  }

  /**
   * Checks whether the given name matches the symbolic name, the real name
   * or the request parameter name.
   *
   * @param s the symbolic name
   * @param requestParameterName an alternative request parameter name, may be null
   * @param name the name to compare
   * @return true if any of them matches
   */
  static boolean equals(SymbolicName s, String requestParameterName, String name) {
    // Checks run in order and the first match wins. s must be non-null, and a null name never
    // matches. Example: equals(SchemaConstants.tableName, "tableName", "tableName") is true
    // through the third check even when the first two fail.
    if (s.getSymbolicName().equals(name)) {
      return true;
    }
    if (s.get().equals(name)) {
      return true;
    }
    if (requestParameterName != null && requestParameterName.equals(name)) {
      return true;
    }
    return false;
  }

}
