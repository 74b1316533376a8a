package com.lantato.tvc.reportgenerator.multi;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.reportgenerator.Enqueuer;
import com.lantato.tvc.reportgenerator.ObjectRef;
import com.lantato.tvc.reportgenerator.Report;
import com.lantato.tvc.reportgenerator.ReportDef;
import com.lantato.tvc.reportgenerator.concurrent.Handle;
import com.lantato.tvc.reportgenerator.impl.ReportBase;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * This enqueuer allows you to generate several reports, one for each 
 * source object. Typically if you have 6 source object it would
 * generate 6 individual reports and return them in a zip-file 
 * respectively their name for this object in the zip-file.
 */
public class MultiEnqueuer extends Enqueuer {

	/**
	 * Each source object gets its own report instance, created from this definition.
	 */
	private final ReportDef def;
	private final Environment env;
	
	public MultiEnqueuer(ReportDef def, Environment env) {
		this.def = def;
		this.env = env;
	}
	
	/**
	 * Splits the incoming report into one report per source object. Each copy gets that object's
	 * settings and the same disabled flags, and all copies run under an aggregated handle.
	 */
	@Override
	public Handle enqueue(Report report) throws TVCException {
	    
        boolean converterDisabled = false;
	    boolean postProcessingDisabled = false;
        boolean outputHandlerDisabled = false;
	    
	    // Only ReportBase exposes the disabled flags; other reports leave everything enabled.
	    if (report instanceof ReportBase) {
	        ReportBase b = (ReportBase)report;
	        converterDisabled = b.isConverterDisabled();
	        postProcessingDisabled = b.isPostProcessorsDisabled();
	        outputHandlerDisabled = b.isOutputHandlersDisabled();
	    }
	    
	    final List<Report> reports = new LinkedList<Report>();

		final Iterator<ObjectRef> itr = report.getSourceObjects();
		while (itr.hasNext()) {
			ObjectRef source = itr.next();
			Report r = def.createReportInstance(env);
			r.addSourceObject(source);
			// Settings are copied after creation, so the incoming report's values override the
			// definition's defaults.
			r.getSettings().putAll(report.getSettings());
            r.setDisableConverter(converterDisabled);
            r.setDisableOutputHandlers(outputHandlerDisabled);
            r.setDisablePostProcessors(postProcessingDisabled);
			reports.add(r);
		}
		return new AggregatedHandleImpl(reports);
	}
}
