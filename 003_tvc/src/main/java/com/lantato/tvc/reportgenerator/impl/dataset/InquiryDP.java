/*
 * Loads a table from a named inquiry. It builds an Environment from the context's one, adds the
 * current user name under USER and the report's argName and argValue pairs, then loads a structure
 * bean if the inquiry can evaluate a structure and a flat table otherwise. Any input producer is
 * not read.
 */
package com.lantato.tvc.reportgenerator.impl.dataset;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.db.inquiry.DefaultInquiry;
import com.lantato.tvc.core.table.TableBean;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.reportgenerator.Report;
import com.lantato.tvc.reportgenerator.util.Debugger;

public class InquiryDP extends DataProducer implements Debugger.Debuggable {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(InquiryDP.class);

	private String inquiry;	

	public InquiryDP() {
	}

	
	
	public InquiryDP(String inquiry) {
		this.inquiry = inquiry;
	}
	
	public InquiryDP(InquiryDP other) {
		super(other);
		this.inquiry = other.inquiry;
	}
	
	@Override
	public DataProducer copy() {
		return new InquiryDP(this);
	}

	public void setInquiryName(String inquiry) {
		this.inquiry = inquiry;
	}

	public String getInquiryName() {
		return inquiry;
	}

	@Override
	public TableBean<?> createTableBean(DataProducerContext dpCtx) throws TVCException {
	
		if (logger.isDebugEnabled()) {
			logger.debug("About to evaluate the inquiry [name="+getInquiryName()+"]");
		}
		
		DefaultInquiry inquiry = new DefaultInquiry(getInquiryName());
		
		// USER and the report arguments are put on args, which is only passed to loadFromInquiry;
		// the bean itself still gets the context environment through prepare.
		final Environment args = new Environment(dpCtx.getEnv());
		
		// Set before the report arguments, so an argument named USER replaces the user name.
		args.put("USER", dpCtx.getReport().getContextProvider().getUserName());

		addInquiryParams(dpCtx.getReport(), args);
		
		final TableBean<?> t;
		
		if (inquiry.canEvaluateStructure()) {
			t = dpCtx.newDefaultStructureBean(this);
		}
		else {
			t = dpCtx.newDefaultFlatTableBean(this);
		}
		
		t.loadFromInquiry(inquiry, args);

		if (isRemoveDuplicates()) {
			Util.ensureUniqueRowsOnly(t);
		}
		
		return t;
	}
	
	/**
	 * Pairs names and values by index. Nothing is added if either array is null or the lengths
	 * differ: names a and b with the single value 1 add no entry at all, not a partial set.
	 */
	private static void addInquiryParams(final Report r, final Environment env) {
		
		String[] argumentNames = r.getSettings().getSettings("argName");
		String[] argumentValues = r.getSettings().getSettings("argValue");
        
		if (argumentValues!=null && argumentNames!=null && argumentValues.length == argumentNames.length) {
        	for (int i=0;i<argumentNames.length;i++) {
        		env.put(argumentNames[i], argumentValues[i]);
        	}
        }
	}

	@Override
	public void debugOther(Debugger d) {

		d.add("inquiryName", getInquiryName());
	}
}
