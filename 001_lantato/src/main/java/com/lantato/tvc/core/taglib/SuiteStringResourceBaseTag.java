/*
 * Resolves a localized string from a suite string resource for subclasses to use.
 * getStringResource chooses the suite, looks up the property under the request locale, and falls
 * back to the default attribute. doEndTag and release clear the attributes so a reused handler
 * starts fresh.
 */
package com.lantato.tvc.core.taglib;

import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.db.aef.properties.SuiteStringResource;
import com.lantato.tvc.core.util.RequestUtils;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public abstract class SuiteStringResourceBaseTag extends TagSupport {

	private static final long serialVersionUID = 1L;

	private String registeredSuite;
	private String property;
	private String def;

	public void setRegisteredSuite(String registeredSuite) {
		this.registeredSuite = registeredSuite;
	}

	public String getRegisteredSuite() {
		return registeredSuite;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public String getProperty() {
		return property;
	}

	public void setDefault(String def) {
		this.def = def;
	}

	public String getDefault() {
		return def;
	}

	/**
	 * Example: with no registeredSuite attribute and no suiteKey request parameter, the suite
	 * becomes "Framework". A missing or unresolved property then yields the default value, which
	 * may be null.
	 */
	public String getStringResource() throws JspException {
		String stringResource = null;

		HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();

		// This writes into the field itself, so a suite taken from the request stays set until
		// doEndTag clears it.
		if (registeredSuite == null) {
			registeredSuite = RequestUtils.getParameter(request, "suiteKey");
		}

		if (registeredSuite == null) {

			registeredSuite = "Framework";
		}

		if (registeredSuite != null) {

			SuiteStringResource ssr = SuiteStringResource.getSuiteStringResource(registeredSuite);
			if (property != null) {

				Locale locale = request.getLocale();
				if (locale == null) {
					// Uses the system-wide locale when the request supplies none.
					locale = TVCSystem.getInstance().getLocale();
				}

				stringResource = ssr.getProperty(property, locale);
			}
		}

		if (stringResource == null) {
			stringResource = def;
		}

		return stringResource;
	}

	@Override
	public int doEndTag() {
		registeredSuite = null;
		property = null;
		def = null;

		return EVAL_PAGE;
	}

	@Override
	public void release() {
		registeredSuite = null;
		property = null;
		def = null;
	}
}
