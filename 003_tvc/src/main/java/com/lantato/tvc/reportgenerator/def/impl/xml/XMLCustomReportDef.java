/*
 * Defines a report whose implementation class is named in the definition. The report is built from
 * that class name, and the name is written back out as a Class element. The loader reads that
 * element into setClassName.
 */
package com.lantato.tvc.reportgenerator.def.impl.xml;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.html.io.XMLWriter;
import com.lantato.tvc.reportgenerator.Report;
import com.lantato.tvc.reportgenerator.def.impl.common.DefinitionUtils;
import com.lantato.tvc.reportgenerator.impl.CustomReport;
import com.lantato.tvc.reportgenerator.util.Debugger;

public class XMLCustomReportDef extends XMLReportDef {

    private static final long serialVersionUID = 1L;
    
    /**
     * Null until setClassName runs; it is passed unchanged to DefinitionUtils.createCustomReport
     * on every createReportInstance call.
     */
    private String className;


    @Override
    public Report createReportInstance(Environment env) throws TVCException {
    	CustomReport report = DefinitionUtils.createCustomReport(className);    	   	
    	
    	// ensure environment is set for report
        report.init(env, this);

        return report;
    }

    @Override
    protected void debugOther(Debugger d) {
        super.debugOther(d);
        // Adds the class name to the debug output after whatever the base class adds.
        d.add("className", className);
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        ensureWriteable();
        this.className = className;
    }

    @Override
    protected void toXMLImpl(XMLWriter w) {
        // Written as a Class element, which is where the loader reads the class from.
        w.startElement("Class").addText(getClassName()).endElement();
    }

}
