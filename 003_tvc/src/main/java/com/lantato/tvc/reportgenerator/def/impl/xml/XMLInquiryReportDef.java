/*
 * Defines a report driven by a single inquiry name. The loader sets it from the Inquiry element,
 * and toXMLImpl writes it back under the same element.
 */
package com.lantato.tvc.reportgenerator.def.impl.xml;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.html.io.XMLWriter;
import com.lantato.tvc.reportgenerator.Report;
import com.lantato.tvc.reportgenerator.impl.InquiryReport;
import com.lantato.tvc.reportgenerator.impl.dataset.InquiryDP;
import com.lantato.tvc.reportgenerator.util.Debugger;

public class XMLInquiryReportDef extends XMLReportDef {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Null until setInquiry runs; each createReportInstance call wraps the current value in a new
	 * InquiryDP.
	 */
	private String inquiry;

    @Override
    public Report createReportInstance(Environment env)
    throws TVCException {
        InquiryReport r = new InquiryReport(new InquiryDP(inquiry));
        r.init(env, this);
        return r;
    }

    public String getInquiry() { return this.inquiry; }

    /**
     * Guarded by ensureWriteable, so it is meant to be called while the loader is still filling in
     * the definition.
     */
    public void setInquiry(String inquiry) {
        ensureWriteable();
        this.inquiry = inquiry;
    }

    @Override
    protected void debugOther(Debugger d) {
        super.debugOther(d);
        d.add("Inquiry", inquiry);
    }

    @Override
    protected void toXMLImpl(XMLWriter w) {
        // The element name matches the pattern the loader maps to setInquiry, so written output
        // can be read back.
        w.startElement("Inquiry").addText(inquiry).endElement();
    }

}
