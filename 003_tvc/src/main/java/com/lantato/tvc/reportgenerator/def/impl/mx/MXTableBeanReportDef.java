/*
 * Creates a TableBeanReport for each request, using only the common attributes read by the base
 * class, and reports itself hidden whatever the Hidden attribute holds.
 */
package com.lantato.tvc.reportgenerator.def.impl.mx;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.reportgenerator.Report;
import com.lantato.tvc.reportgenerator.impl.TableBeanReport;

public class MXTableBeanReportDef extends MXReportDefImpl
{

   private static final long serialVersionUID = 1L;

   @Override
   public Report createReportInstance(Environment env) throws TVCException {
      TableBeanReport tbr = new TableBeanReport();
      tbr.init(env,this);
      return tbr;
   }

   @Override
   public boolean isHidden() {
      return true;
   }
}
