/*
 * Reports on an ExpansionDP, which both paths below share. getDataExtractor builds an extractor
 * through Util from this report and that producer. handleRuntimeParameter writes runtime
 * parameters onto the same producer through its setters. Each branch tests the name through
 * Util.equals against a schema constant and a literal name, and the first match wins.
 */
package com.lantato.tvc.reportgenerator.impl;

import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.reportgenerator.DataExtractor;
import com.lantato.tvc.reportgenerator.def.impl.mx.SchemaConstants;
import com.lantato.tvc.reportgenerator.impl.dataset.ExpansionDP;
import com.lantato.tvc.reportgenerator.util.Debugger;

/**
 * The expansion report.
 */
public class ExpansionReport extends ReportBase {
	
	/**
	 * The serial version UID. 
	 */		
	private static final long serialVersionUID = 1L;

	/**
	 * Logger.
	 */
	private static final Logger logger = Logger.getLogger(ExpansionReport.class);

	/**
	 * The expansion that is connected to this report. 
	 */
	private ExpansionDP expansion;

	/**
	 * Constructs a new expansion report.
	 *
	 * @param expansion The expansion to report on.
	 */
	public ExpansionReport(final ExpansionDP expansion) {
		this.expansion = expansion;
	}

	/**
	 * Returns the connected expansion.
	 *
	 * @return The expansion data set producer.
	 */
	protected ExpansionDP getExpansion() {
		return this.expansion;
	}
	
	@Override
	public DataExtractor getDataExtractor() {
		// A new extractor is built on every call, pairing this report with the stored producer.
		return Util.newDataExtractor(this, getExpansion());
	}

	@Override
	protected void debugOther(final Debugger d) {
		d.add("Expansion", expansion);
	}
	
	@Override
	protected boolean handleRuntimeParameter(String name, String value) {
		final ExpansionDP exp = getExpansion();
		if (Util.equals(SchemaConstants.typePattern, "typePattern", name))
			exp.setTypePattern(value);
		else if (Util.equals(SchemaConstants.relPattern, "relationshipPattern", name))
			exp.setRelPattern(value);
		else if (Util.equals(SchemaConstants.objWhere, "objectWhere", name))
			exp.setObjectWhere(value);
		else if (Util.equals(SchemaConstants.relWhere, "relationshipWhere", name))
			exp.setRelWhere(value);
		else if (Util.equals(SchemaConstants.expandDepth, "expandDepth", name)) {
			// A depth that is not an integer is only logged and skipped, yet the method still
			// returns true, so the parameter counts as handled.
			if (StringUtils.isInteger(value))
				exp.setExpandDepth(Integer.parseInt(value));
			else
				logger.warn("Expand-depth parameter is not an integer: " + value);
		}
		else if (Util.equals(SchemaConstants.from, "expandFrom", name)) {
			// Any value that StringUtils.isTrue rejects, unexpected text included, sets this flag
			// to false rather than leaving it unchanged.
			exp.setFrom(StringUtils.isTrue(value));
		}
		else if (Util.equals(SchemaConstants.to, "expandTo", name)) {
			exp.setTo(StringUtils.isTrue(value));
		}
		else {
			// A name matched by no branch returns false; every matched branch falls through to
			// true.
			return false;
		}
		return true;
	}
}
