/*
 * Writes the XML-escaped localized display name for a name taken from the name attribute or the
 * trimmed body. A policy attribute switches the lookup to a state name within that policy.
 * Otherwise the lookup uses the admin type, and an untranslated name is written as given.
 */
package com.lantato.tvc.core.taglib;

import com.lantato.tvc.core.db.aef.AEFUtils;
import com.lantato.tvc.core.util.StringUtils;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.jsp.JspException;

public class WriteLocalizedNameTag extends PooledBodyTagSupport {

	private static final long serialVersionUID = 1L;

	private String adminType;
	private String name;
	private String policy;

	@Override
	protected int _doEndTag() throws JspException {
		Locale locale = pageContext.getRequest().getLocale();

		// This local variable shadows the field, so the field itself is cleared further down
		// through this.name.
		String name = getName();
		// The body is used only when the name attribute is absent. Clearing it keeps the raw text
		// off the page.
		if (name == null && bodyContent != null) {
			name = bodyContent.getString().trim();
			bodyContent.clearBody();
		}

		String localizedName = null;
		if (policy == null) {
			localizedName = AEFUtils.getLocalizedName(adminType, name, locale);
		} else {
			localizedName = AEFUtils.getLocalizedStateName(policy, name, locale);
		}

		if (localizedName == null) {
			localizedName = name;
		}

		try {
			pageContext.getOut().print(StringUtils.escapeXML(localizedName));
		} catch (IOException ioe) {
			throw new JspException(ioe.getMessage());
		}

		this.name = null;
		adminType = null;

		return EVAL_PAGE;
	}

	public String getAdminType() {
		return adminType;
	}

	public void setAdminType(String adminType) {
		this.adminType = adminType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPolicy() {
		return policy;
	}

	public void setPolicy(String policy) {
		this.policy = policy;
	}
}
