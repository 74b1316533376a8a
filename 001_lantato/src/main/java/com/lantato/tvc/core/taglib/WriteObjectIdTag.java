/*
 * Writes the request's object id, URL-encoded, optionally prefixed by an encoded parameter name
 * and "=" so it can be dropped into a query string. With no object id in the request nothing is
 * written.
 */
package com.lantato.tvc.core.taglib;

import com.lantato.tvc.core.util.RequestUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.URLUtils;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

public class WriteObjectIdTag extends TagSupport {

	private static final long serialVersionUID = 1L;

	private String paramName;

	public String getParameterName() {
		return paramName;
	}

	public void setParameterName(String parameterName) {
		this.paramName = parameterName;
	}

	@Override
	public int doStartTag() throws JspException {
		String objectId = RequestUtils.getObjectId((HttpServletRequest) pageContext.getRequest());
		if (objectId != null) {
			try {
				JspWriter out = pageContext.getOut();
				// A blank parameter name writes just the encoded id. A name such as "objectId"
				// produces the form objectId=<encoded id>.
				if (!StringUtils.isOnlyWhitespaceOrEmpty(paramName)) {
					out.write(URLUtils.encode(paramName));
					out.write("=");
				}
				out.write(URLUtils.encode(objectId));
			} catch (IOException e) {
				throw new JspException(e);
			}
		}
		// The parent's start tag returns SKIP_BODY, so any body is ignored.
		return super.doStartTag();
	}
}
