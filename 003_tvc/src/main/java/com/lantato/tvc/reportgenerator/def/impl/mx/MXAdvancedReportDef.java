/*
 * Builds an advanced report definition from a stored business object. After the common attributes
 * are read, the XML held in the Data Extraction Definition attribute is parsed with this object as
 * the digester root, which fills the data set and section lists. A data set with id "source",
 * backed by SourceDP, is then always appended. createReportInstance hands both lists to
 * DefinitionUtils.newAdvancedReport, and debugOther and toXMLImpl expose the same definition for
 * diagnostics and export.
 */
package com.lantato.tvc.reportgenerator.def.impl.mx;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.BusinessObjectUtils;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.db.domain.to.DomainObjectTO;
import com.lantato.tvc.core.db.transaction.TxExecAction;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.html.io.XMLWriter;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.xml.digester.DigesterUtils;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.reportgenerator.Report;
import com.lantato.tvc.reportgenerator.def.impl.common.DefinitionUtils;
import com.lantato.tvc.reportgenerator.def.impl.common.adv.AdvReportDefRuleSet;
import com.lantato.tvc.reportgenerator.impl.AdvancedReport;
import com.lantato.tvc.reportgenerator.impl.adv.Section;
import com.lantato.tvc.reportgenerator.impl.dataset.DataSet;
import com.lantato.tvc.reportgenerator.impl.dataset.SourceDP;
import com.lantato.tvc.reportgenerator.util.Debugger;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

public class MXAdvancedReportDef extends MXReportDefImpl {

   private static final long serialVersionUID = 1L;
   static final Logger logger = Logger.getLogger(MXAdvancedReportDef.class);

   private final List<DataSet> dataSets = new ArrayList<DataSet>();
   private final List<Section> sections = new ArrayList<Section>();

   @Override
   public void init(DomainObjectTO d) {
      super.init(d);

      // Clearing both lists first stops a repeated init from adding a second copy of every data
      // set and section.
      sections.clear();
      dataSets.clear();

      String value = getValue(d.getAttributes(),SchemaConstants.dataExtractionDefinition);

      // A missing or blank attribute skips parsing, which leaves only the source data set added
      // below.
      if(!StringUtils.isOnlyWhitespaceOrEmpty(value)) 
      {
         try {
            DigesterUtils.parse(this,new AdvReportDefRuleSet(),new StringReader(value));
         }
         catch(IOException e) {
            logger.warn("Unable to parse the data extraction definition due to IO errors",e);
         }
         catch(SAXException e) {
            // A SAXException may wrap the exception raised inside a digester rule; the wrapped one
            // is logged when present, and otherwise the SAXException itself. In either case init
            // carries on with whatever was parsed so far.
            Exception cause = e.getException();
            if(cause == null) {
               cause = e;
            }
            logger.warn("Data extraction definition is not correctly defined",cause);
         }
      }
      
      // The source data set is added after parsing, so it is always last in the list; with two
      // parsed data sets and one section, the debug line reads 3 dataset(s) and 1 section(s).
      DataSet ds = new DataSet(new SourceDP());
      ds.setId("source");
      dataSets.add(ds);
      
      if(logger.isDebugEnabled()) {
         logger.debug("Got " + dataSets.size() + " dataset(s) and " + sections.size() + " section(s).");
      }
   }
   
   public void addDataSet(DataSet ds) {
      ensureWriteable();
      dataSets.add(ds);
   }
   
   public void addSection(Section s) {
      ensureWriteable();
      sections.add(s);
   }


   @Override
   public Report createReportInstance(Environment env) throws TVCException {
      AdvancedReport ar = DefinitionUtils.newAdvancedReport(this.dataSets,this.sections);

      ar.init(env,this);
      return ar;
   }
   
   @Override
   protected void debugOther(Debugger d) {
      super.debugOther(d);
      
      // iterate through each data extraction element in the
      // data source block and add to the debugging output
      for(DataSet ds : dataSets) {
         d.add("DataSet-" + ds.getId(),ds);
      }
      
      // iterate through each sub-section and add to the debugging output
      int count = 0;
      for(Section ser : sections) {
         // Sections are keyed by their position in the list: Section-0, Section-1 and so on.
         d.add("Section-" + count++,ser);
      }

   }

   /**
    * Writes the raw stored attribute text rather than re-serialising the parsed lists, reading it
    * with BusinessObjectUtils.select inside TxManager.doPrivileged; any exception leaves nothing
    * written.
    */
   protected void toXMLImpl(final XMLWriter w) {
      try {
         TxManager.doPrivileged(new TxExecAction() {
            
            @Override
            public void exec() throws Exception {
               w.addText(BusinessObjectUtils.select(getObjectId(),"attribute[" + SchemaConstants.dataExtractionDefinition.get() + "]"),false);            
            }
         });
      }
      catch(Exception e) {
         // ignore
      }
   }

}
