/*
 * Defines an expansion report through one ExpansionDP, which the loader's pattern and expansion
 * rules fill in while parsing. Each report instance is built from it, and it is serialised back
 * through XML.add.
 */
package com.lantato.tvc.reportgenerator.def.impl.xml;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.html.io.XMLWriter;
import com.lantato.tvc.reportgenerator.Report;
import com.lantato.tvc.reportgenerator.def.impl.common.XML;
import com.lantato.tvc.reportgenerator.impl.ExpansionReport;
import com.lantato.tvc.reportgenerator.impl.dataset.ExpansionDP;

public class XMLExpansionReportDef extends XMLReportDef {

	private static final long serialVersionUID = 1L;
	
	/**
	 * The live instance that the loader writes into through getExpansionDP while parsing.
	 */
	private ExpansionDP expansion = new ExpansionDP();

    public ExpansionDP getExpansionDP() { return expansion; }

    @Override
    public Report createReportInstance(Environment env) throws TVCException {
        // Each report receives a new ExpansionDP built from the configured one, rather than this
        // held instance.
        ExpansionReport r = new ExpansionReport(new ExpansionDP(expansion));
        r.init(env, this);
        return r;
    }

    /**
     * Returns the same text that Type stamps on expansion definitions through newReportDef.
     */
    @Override protected String getType()
    { return "Expansion Report"; }

    @Override
    protected void toXMLImpl(XMLWriter w) {
        XML.add(w, expansion);
    }

}
