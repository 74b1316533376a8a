/*
 * Holds the settings of an expansion report in a single ExpansionDP read from the object's
 * attributes. createReportInstance gives each report its own ExpansionDP copied from this one,
 * while toXMLImpl and debugOther output the settings held here.
 */
package com.lantato.tvc.reportgenerator.def.impl.mx;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.db.domain.to.AttributesTO;
import com.lantato.tvc.core.db.domain.to.DomainObjectTO;
import com.lantato.tvc.core.html.io.XMLWriter;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.reportgenerator.Report;
import com.lantato.tvc.reportgenerator.def.impl.common.XML;
import com.lantato.tvc.reportgenerator.impl.ExpansionReport;
import com.lantato.tvc.reportgenerator.impl.dataset.ExpansionDP;
import com.lantato.tvc.reportgenerator.util.Debugger;

public class MXExpansionReportDef extends MXReportDefImpl
{

   private static final long serialVersionUID = 1L;

   private ExpansionDP expansion = new ExpansionDP();

   @Override
   public void init(DomainObjectTO d) {

      AttributesTO a = d.getAttributes();

      // A missing or blank Expansion Level gives -1; a value that is not an integer makes
      // Integer.parseInt throw NumberFormatException out of init.
      expansion.setExpandDepth(Integer.parseInt(getValue(a,SchemaConstants.expandDepth,"-1")));
      expansion.setRelPattern(getValue(a,SchemaConstants.relPattern));
      expansion.setTypePattern(getValue(a,SchemaConstants.typePattern));
      // The two direction defaults differ: with both attributes blank, to becomes false and from
      // becomes true.
      expansion.setTo(StringUtils.isTrue(getValue(a,SchemaConstants.to,"false")));
      expansion.setFrom(StringUtils.isTrue(getValue(a,SchemaConstants.from,"true")));
      expansion.setRelWhere(getValue(a,SchemaConstants.relWhere));
      expansion.setObjectWhere(getValue(a,SchemaConstants.objWhere));

      // The common attributes are read after the expansion settings here, whereas
      // MXCustomReportDef and MXJPOReportDef read them first.
      super.init(d);
   }

   @Override
   public Report createReportInstance(Environment env) throws TVCException {
      // the report works on a copy of the expansion settings, so
      // changes to the report do not affect this definition
      ExpansionReport r = new ExpansionReport(new ExpansionDP(this.expansion));
      r.init(env,this);
      return r;
   }

   @Override
   protected void debugOther(Debugger d) {
      super.debugOther(d);
      d.add("Expansion",this.expansion);
   }

   protected void toXMLImpl(XMLWriter w) {
      XML.add(w,expansion);      
   }

}
