/*
 * Describes a report produced by a named class and method, both read from attributes after the
 * common ones. createReportInstance passes the pair to a new JPOReport, and toXMLImpl writes them
 * as the name and method attributes of a JPO element.
 */
package com.lantato.tvc.reportgenerator.def.impl.mx;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.db.domain.to.AttributesTO;
import com.lantato.tvc.core.db.domain.to.DomainObjectTO;
import com.lantato.tvc.core.html.io.XMLWriter;
import com.lantato.tvc.reportgenerator.Report;
import com.lantato.tvc.reportgenerator.impl.JPOReport;
import com.lantato.tvc.reportgenerator.util.Debugger;

public class MXJPOReportDef extends MXReportDefImpl {

   private static final long serialVersionUID = 1L;

   private String className;
   private String methodName;

   @Override
   public void init(DomainObjectTO d) {

      super.init(d);

      AttributesTO a = d.getAttributes();

      // These values go through the setters, so each passes ensureWriteable; init therefore runs
      // before the definition is made read-only, which is the order MXLoader uses.
      setClassName(getValue(a,SchemaConstants.clazz));
      setMethodName(getValue(a,SchemaConstants.jpoMethod));

   }

   @Override
   public Report createReportInstance(Environment env) throws TVCException {

      // Either name is null when its attribute was missing or blank.
      JPOReport r = new JPOReport(this.className,this.methodName);
      r.init(env,this);
      return r;
   }

   /**
    * @return Returns the jpo.
    */
   public String getClassName() {
      return className;
   }

   /**
    * @param className The className to set.
    */
   public void setClassName(String className) {
      ensureWriteable();
      this.className = className;
   }

   /**
    * @return Returns the method.
    */
   public String getMethodName() {
      return methodName;
   }

   /**
    * @param methodName The methodName to set.
    */
   public void setMethodName(String methodName) {
      ensureWriteable();
      this.methodName = methodName;
   }

   @Override
   protected void debugOther(Debugger d) {
      d.add("jpo",className);
      d.add("method",methodName);
   }

   protected void toXMLImpl(XMLWriter w) {
      w.startElement("JPO").addAttribute("name",getClassName()).addAttribute("method",getMethodName()).endElement();
   }



}
