/*
 * Writes a suite string resource to the page after escaping it. XML escaping is the default,
 * Java-string escaping applies for "script", and any other escape value writes the text unchanged.
 */
package com.lantato.tvc.core.taglib;

import com.lantato.tvc.core.util.StringUtils;

import javax.servlet.jsp.JspException;

public class SuiteStringResourceWriteTag extends SuiteStringResourceBaseTag {

	private static final long serialVersionUID = 1L;

	public String escape;

	public void setEscape(String escape) {
		this.escape = escape;
	}

	public String getEscape() {
		return escape;
	}

	@Override
	public int doStartTag() throws JspException {
		String stringResource = getStringResource();
		if (stringResource != null) {
			if (escape == null) {
				// "html" and the default both use XML escaping.
				escape = "xml";
			}

			if ("script".equals(escape)) {
				stringResource = StringUtils.escapeJavaString(stringResource);
			} else if ("xml".equals(escape) || "html".equals(escape)) {
				stringResource = StringUtils.escapeXML(stringResource);
			}

			try {
				pageContext.getOut().write(stringResource);
			} catch (Exception e) {
				throw new JspException("Error writing content of tag");
			}
		}

		// Cleared here because the base class's doEndTag does not reset this subclass field.
		escape = null;

		return SKIP_BODY;
	}
}
