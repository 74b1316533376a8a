/*
 * Defines a report backed by a named class and method. The loader's JPORule fills both from the
 * name and method attributes of a JPO element, and toXMLImpl writes them back under the same
 * attributes.
 */
package com.lantato.tvc.reportgenerator.def.impl.xml;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.html.io.XMLWriter;
import com.lantato.tvc.reportgenerator.Report;
import com.lantato.tvc.reportgenerator.impl.JPOReport;
import com.lantato.tvc.reportgenerator.util.Debugger;

public class XMLJPOReportDef extends XMLReportDef {

	private static final long serialVersionUID = 1L;
	
	private String className;

    private String methodName;

    @Override
    public Report createReportInstance(Environment env)
    throws TVCException {
        // Both values are passed as they stand, including null when the JPO element lacked an
        // attribute.
        JPOReport r = new JPOReport(className, methodName);
        r.init(env, this);
        return r;
    }

    public String getClassName() { return className; }

    public void setClassName(String className) {
        ensureWriteable();
        this.className = className;
    }

    public String getMethodName() { return methodName; }

    public void setMethodName(String methodName) {
        ensureWriteable();
        this.methodName = methodName;
    }

    /**
     * Debug output uses the keys "jpo" and "method" for the class and method names.
     */
    protected void debugOther(Debugger d) {
        d.add("jpo", className);
        d.add("method", methodName);
    }

    @Override
    protected void toXMLImpl(XMLWriter w) {
        // Attribute names mirror those read by the loader's JPORule, so written output can be read
        // back.
        w.startElement("JPO")
            .addAttribute("name", getClassName())
            .addAttribute("method", getMethodName())
            .endElement();
    }

}
