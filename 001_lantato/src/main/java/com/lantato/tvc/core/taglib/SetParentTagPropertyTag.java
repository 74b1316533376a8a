/*
 * Copies a value onto a bean property of the immediately enclosing tag, so a child tag can
 * configure its parent. The value comes from the value attribute or, if that is absent, from the
 * buffered body, and is applied once at end-tag time. Failures are logged as warnings and never
 * stop the page.
 */
package com.lantato.tvc.core.taglib;

import com.lantato.tvc.commons.beanutils.PropertyUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Level;
import com.lantato.tvc.log4j.Logger;

import java.lang.reflect.InvocationTargetException;

import javax.servlet.jsp.JspException;

public class SetParentTagPropertyTag extends PooledBodyTagSupport {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(SetParentTagPropertyTag.class);

	private String property;
	private String value;

	public String getProperty() {
		return property;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	protected int _doStartTag() throws JspException {
		return super._doStartTag();
	}

	@Override
	protected int _doEndTag() throws JspException {
		// A blank or whitespace-only property name skips the whole assignment and only logs at
		// debug level.
		if (!StringUtils.isOnlyWhitespaceOrEmpty(property)) {
			// The body is used only when no value attribute was given. Clearing it keeps the text
			// from also being written to the page.
			if (value == null && bodyContent != null) {
				value = bodyContent.getString();
				bodyContent.clearBody();
			}

			Object parentTag = getParent();
			if (parentTag != null) {
				try {
					// The property is set on the direct parent only, not on a more distant
					// ancestor. The name follows bean property rules, so "title" calls setTitle.
					PropertyUtils.setProperty(parentTag, property, value);
				} catch (IllegalAccessException e) {
					if (logger.isEnabledFor(Level.WARN)) {
						logger.warn("Unable to set property [property=" + property + ", value=" + value + "]", e);
					}
				} catch (InvocationTargetException e) {
					// Logs the exception thrown by the setter itself rather than the reflection
					// wrapper, when one is present.
					Throwable t = e.getTargetException();
					if (logger.isEnabledFor(Level.WARN)) {
						logger.warn("Unable to set property [property=" + property + ", value=" + value + "]", t != null ? t : e);
					}
				} catch (NoSuchMethodException e) {
					if (logger.isEnabledFor(Level.WARN)) {
						logger.warn("Unable to set property [property=" + property + ", value=" + value + "]", e);
					}
				}
			} else {
				logger.warn("No parent tag found???");
			}
		} else {
			if (logger.isDebugEnabled()) {
				logger.debug("No property specified???");
			}
		}
		// Both attributes are cleared so a reused handler instance does not carry the previous
		// property or value into its next use.
		property = null;
		value = null;
		return super._doEndTag();
	}
}
