/*
 * Defines a report whose implementation class is named in the Class attribute. init reads that
 * name after the common attributes, and createReportInstance asks
 * DefinitionUtils.createCustomReport to build the report before initialising it with the
 * environment and this definition.
 */
package com.lantato.tvc.reportgenerator.def.impl.mx;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.db.domain.to.DomainObjectTO;
import com.lantato.tvc.core.html.io.XMLWriter;
import com.lantato.tvc.reportgenerator.Report;
import com.lantato.tvc.reportgenerator.def.impl.common.DefinitionUtils;
import com.lantato.tvc.reportgenerator.impl.CustomReport;
import com.lantato.tvc.reportgenerator.util.Debugger;

public class MXCustomReportDef extends MXReportDefImpl {

   private static final long serialVersionUID = 1L;
   
   private String className;

   @Override
   public void init(DomainObjectTO d) {
      super.init(d);
      // getValue gives null when the attribute is missing or blank, and createCustomReport later
      // receives that null.
      className = getValue(d.getAttributes(),SchemaConstants.clazz);
   }
   
   @Override
   public Report createReportInstance(Environment env) throws TVCException {
      CustomReport report = DefinitionUtils.createCustomReport(className);
      report.init(env,this);
      return report;
   }

   @Override
   protected void debugOther(Debugger d) {
      super.debugOther(d);
      d.add("className",className);
   }
   
   protected void toXMLImpl(XMLWriter w) {
      w.startElement("Class").addText(className).endElement();
   }


}
