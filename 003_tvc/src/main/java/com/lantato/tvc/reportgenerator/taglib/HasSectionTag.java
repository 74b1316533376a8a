package com.lantato.tvc.reportgenerator.taglib;

import com.lantato.tvc.reportgenerator.Report;
import com.lantato.tvc.reportgenerator.impl.AdvancedReport;
import com.lantato.tvc.reportgenerator.impl.adv.Section;

import java.util.Iterator;

import javax.servlet.jsp.JspException;

/**
 * This tag can be used to see if a specific report has a section or not.
 * The report must be an AdvancedReport.
 */
public class HasSectionTag extends UseReportTag {

	private static final long serialVersionUID = 1L;

	private String section;

	public String getSection() {
		return this.section;
	}
	public void setSection(String section) {
		this.section = section;
	}

	/**
	 * Non-advanced reports always skip the body. With no section attribute, the body is included
	 * if any section is selectable. Otherwise it is included if the named section exists.
	 */
	@Override
	protected int doStartTag(Report r) throws JspException {
		if(r instanceof AdvancedReport) {

			AdvancedReport a = (AdvancedReport) r;

			if(this.section == null) {

				Iterator<Section> itr = a.getSections();
				while (itr.hasNext()) {
					Section s = itr.next();
					if(s.isSelectable())
						return EVAL_BODY_INCLUDE;
				}
			}
			else {
				if(a.hasSection(this.section)) {
					return EVAL_BODY_INCLUDE;
				}
			}
		}

		return SKIP_BODY;
	}


	/**
	 * Clears the section between uses of the tag.
	 */
	protected void reset() {
		this.section = null;
	}

}
