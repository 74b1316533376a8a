/*
 * Holds an advanced report definition as an ordered list of data sets and an ordered list of
 * sections. These lists are turned into an AdvancedReport when a report instance is requested.
 */
package com.lantato.tvc.reportgenerator.def.impl.xml;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.reportgenerator.Report;
import com.lantato.tvc.reportgenerator.def.impl.common.DefinitionUtils;
import com.lantato.tvc.reportgenerator.impl.AdvancedReport;
import com.lantato.tvc.reportgenerator.impl.adv.Section;
import com.lantato.tvc.reportgenerator.impl.dataset.DataSet;
import com.lantato.tvc.reportgenerator.impl.dataset.SourceDP;
import com.lantato.tvc.reportgenerator.util.Debugger;

import java.util.ArrayList;
import java.util.List;

public class XMLAdvancedReportDef extends XMLReportDef {

	private static final long serialVersionUID = 1L;

    private final List<DataSet> dataSets = new ArrayList<DataSet>();

    private final List<Section> sections = new ArrayList<Section>();

    /**
     * Every definition starts with one data set whose id is "source" and which is backed by
     * SourceDP, ahead of any data set added later.
     */
    public XMLAdvancedReportDef() {
        DataSet ds = new DataSet(new SourceDP());
        ds.setId("source");

        dataSets.add(ds);
    }

    /**
     * Appends in call order behind ensureWriteable; the loader calls setReadOnly on a definition
     * once parsing finishes.
     */
    public void addDataSet(DataSet ds) {
        ensureWriteable();
        dataSets.add(ds);
    }

    public void addSection(Section s) {
        ensureWriteable();
        sections.add(s);
    }

    @Override
    public Report createReportInstance(Environment env)
    throws TVCException {
        // Builds the report from this definition's current lists, then initialises it with the
        // environment and this definition as its source.
        AdvancedReport ar = DefinitionUtils.newAdvancedReport(dataSets, sections);
        ar.init(env, this);
        return ar;
    }

    @Override
    protected void debugOther(Debugger d) {
        super.debugOther(d);

        // Data sets are keyed by id and sections by position, e.g. "DataSet-source", then
        // "Section-0", "Section-1".
        for (DataSet ds : dataSets) {
            d.add("DataSet-"+ds.getId(), ds);
        }

        int count = 0;
        for (Section section : sections) {
            d.add("Section-" + (count++), section);
        }
    }

}
