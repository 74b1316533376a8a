/*
 * Keeps the text of the Inquiry attribute and wraps it in a new InquiryDP for every report
 * created, so reports share only the string. toXMLImpl writes it as an Inquiry element and
 * debugOther lists it.
 */
package com.lantato.tvc.reportgenerator.def.impl.mx;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.db.domain.to.AttributesTO;
import com.lantato.tvc.core.db.domain.to.DomainObjectTO;
import com.lantato.tvc.core.html.io.XMLWriter;
import com.lantato.tvc.reportgenerator.Report;
import com.lantato.tvc.reportgenerator.impl.InquiryReport;
import com.lantato.tvc.reportgenerator.impl.dataset.InquiryDP;
import com.lantato.tvc.reportgenerator.util.Debugger;

public class MXInquiryReportDef extends MXReportDefImpl
{

   private static final long serialVersionUID = 1L;

   private String inquiry;

   @Override
   public void init(DomainObjectTO d) {

      AttributesTO a = d.getAttributes();
      // Read before super.init; a missing or blank attribute leaves inquiry null, and that null is
      // passed to InquiryDP and written as the element text.
      inquiry = getValue(a,SchemaConstants.inquiry);

      super.init(d);
   }

   @Override
   public Report createReportInstance(Environment env) throws TVCException {
      InquiryReport r = new InquiryReport(new InquiryDP(this.inquiry));
      r.init(env,this);

      return r;
   }

   @Override
   protected void debugOther(Debugger d) {
      super.debugOther(d);
      d.add("Inquiry",inquiry);
   }

   protected void toXMLImpl(XMLWriter w) { 
      w.startElement("Inquiry").addText(this.inquiry).endElement();
   }
}
