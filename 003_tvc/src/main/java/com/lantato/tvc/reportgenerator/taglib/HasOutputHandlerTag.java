/*
 * Includes its body only when the report has an output handler whose factory name equals the type
 * attribute.
 */
package com.lantato.tvc.reportgenerator.taglib;

import com.lantato.tvc.reportgenerator.Report;
import com.lantato.tvc.reportgenerator.output.OutputHandler;
import com.lantato.tvc.reportgenerator.output.OutputHandlerFactory;

import javax.servlet.jsp.JspException;

public class HasOutputHandlerTag extends UseReportTag {

	private static final long serialVersionUID = 1L;

	private String type;

	public String getType() {
		return this.type;
	}
	public void setType(String type) {
		this.type = type;
	}

	@Override
	protected int doStartTag(Report r) throws JspException {
		// A null or empty handler array skips the body. Handlers the factory names null are passed
		// over, and a null type never matches because equals is called on the handler name.
		OutputHandler[] oh = r.getOutputHandlers();
		if(oh != null && oh.length != 0) {
			OutputHandlerFactory fac = OutputHandlerFactory.getInstance();
			for (OutputHandler element : oh) {
				String name = fac.getName(element); 
				if(name != null && name.equals(this.type))
					return EVAL_BODY_INCLUDE;
			}
		}
		return SKIP_BODY;
	}

}
