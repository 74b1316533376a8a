/*
 * Base for the case tags nested inside a VersionSwitchTag. The start tag asks the enclosing switch
 * whether to include the body. The switch calls evaluate(), which compares the parsed version
 * attribute with the switch's current version. Subclasses turn the sign of that comparison into a
 * match.
 */
package com.lantato.tvc.core.taglib;

import com.lantato.tvc.core.db.MxVersion;
import com.lantato.tvc.log4j.Logger;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public abstract class VersionCaseTag extends TagSupport {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(VersionCaseTag.class);

	private String version;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * A missing version attribute never matches. Otherwise the sign of compareTo decides: for
	 * example, a negative result matches an after-case but not an equals-case.
	 */
	public boolean evaluate() throws JspException {
		if (version == null) {
			return false;
		}

		MxVersion v = parseVersion(version);
		int i = v.compareTo(currentVersion());
		return evaluate(i);
	}

	/**
	 * The default never matches, so a subclass must override one of the two evaluate methods.
	 */
	protected boolean evaluate(int i) {
		return false;
	}

	protected MxVersion currentVersion() throws JspException {
		VersionSwitchTag switchTag = (VersionSwitchTag) findAncestorWithClass(this, VersionSwitchTag.class);
		if (switchTag == null) {
			throw new JspException("Unable to find ancestor with class: com.lantato.tvc.core.taglib.VersionSwitchTag. Make sure the tags are nested correctly.");
		}

		return switchTag.currentVersion();
	}

	protected MxVersion parseVersion(String ver) throws JspException {
		try {
			return MxVersion.get(ver);
		} catch (IllegalArgumentException iae) {
			logger.error("Error when parsing version: " + ver, iae);
			// The message is logged with its cause here, because the thrown JspException carries
			// only the text.
			throw new JspException("Error when parsing version: " + ver);
		}
	}

	@Override
	public int doStartTag() throws JspException {
		VersionSwitchTag switchTag = (VersionSwitchTag) findAncestorWithClass(this, VersionSwitchTag.class);
		if (switchTag == null) {
			throw new JspException("Unable to find ancestor with class: com.lantato.tvc.core.taglib.VersionSwitchTag. Make sure the tags are nested correctly.");
		}

		// The switch returns EVAL_BODY_INCLUDE only for the first matching case and SKIP_BODY
		// otherwise.
		return switchTag.handleCase(this);
	}

	@Override
	public int doEndTag() {
		reset();

		return EVAL_PAGE;
	}

	public void reset() {
		version = null;
	}
}
