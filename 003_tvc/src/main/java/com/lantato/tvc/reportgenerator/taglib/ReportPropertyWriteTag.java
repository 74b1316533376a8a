/*
 * Prints one setting of the current report: a converter setting when convProperty is set,
 * otherwise a transformer property, with defaultValue as the fallback.
 */
package com.lantato.tvc.reportgenerator.taglib;

import com.lantato.tvc.reportgenerator.Report;

import java.io.IOException;

import javax.servlet.jsp.JspException;

public class ReportPropertyWriteTag extends UseReportTag {

	private static final long serialVersionUID = 1L;

	private String convProperty;
	private String transformerProperty;
	private String defaultValue;

	public String getConvProperty() {
		return this.convProperty;
	}
	public void setConvProperty(String prop) {
		this.convProperty = prop;
	}


	public String getTransformerProperty() {
		return this.transformerProperty;
	}
	public void setTransformerProperty(String prop) {
		this.transformerProperty = prop;
	}


	public String getDefaultValue() {
		return this.defaultValue;
	}
	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public int doStartTag(Report r) throws JspException {
		String value = null;
		// convProperty takes precedence: when both attributes are set, transformerProperty is
		// never consulted, even if the converter setting is null.
		String p = getConvProperty();
		if(p != null)
			value = r.getSettings().getSetting(p);
		else {
			p = getTransformerProperty();
			if(p != null)
				value = r.getSettings().getTransformProperty(p);
		}
		// When both the looked-up value and the default are null, nothing is printed.
		if(value == null)
			value = getDefaultValue();

		if(value != null) {
			try {
				pageContext.getOut().print(value);
			}
			catch(IOException i) {
				throw new JspException(i);
			}
		}

		return SKIP_BODY;
	}

	/**
	 * Clears all three attributes; after this, doStartTag prints nothing until new attributes are
	 * set.
	 */
	public void reset() {
		this.convProperty = null;
		this.transformerProperty = null;
		this.defaultValue = null;
	}

}
