package com.lantato.tvc.reportgenerator.impl;

import com.lantato.tvc.reportgenerator.DataExtractor;
import com.lantato.tvc.reportgenerator.def.impl.mx.SchemaConstants;
import com.lantato.tvc.reportgenerator.impl.dataset.InquiryDP;
import com.lantato.tvc.reportgenerator.util.Debugger;

/** 
 * Data-extractor for inquiry based reports.
 */
public class InquiryReport extends ReportBase {

	/**
	 * The serial version UID. 
	 */
	private static final long serialVersionUID = 1L;
	
	/** Report delegates it's work to this object */
	private InquiryDP inquiry;

	/**
	 * Constructor using the inquiry to report on.
	 * @param inquiry		report delegates it's work to this object.
	 */
	public InquiryReport(InquiryDP inquiry) {
		this.inquiry = inquiry;
	}

	
	/**
	 * Return the inquiry to report on.
	 * @return inquiry		report delegates it's work to this object.
	 */
	public InquiryDP getInquiry() {
		return inquiry;
	}


	@Override
	public DataExtractor getDataExtractor() {
		return Util.newDataExtractor(this, getInquiry());
	}


	@Override
	protected boolean handleRuntimeParameter(String name, String value) {
		// Only the inquiry name can be changed at run time; every other parameter is reported as
		// not handled.
		if (Util.equals(SchemaConstants.inquiry, "inquiry", name)) {
			getInquiry().setInquiryName(value);
			return true;
		}
		return false;
	}


	@Override
	protected void debugOther(Debugger d) {
		d.add("Inquiry", inquiry);
	}


}
