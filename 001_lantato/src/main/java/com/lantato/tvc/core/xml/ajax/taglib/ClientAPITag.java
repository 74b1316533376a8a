/*
 * JSP tag with no body that writes the client-side JavaScript for an Ajax service into the page.
 * It passes the request, the service name and the json flag to AjaxEngine. After each use,
 * doFinally puts every attribute back to its default so a reused handler starts clean.
 */
package com.lantato.tvc.core.xml.ajax.taglib;

import com.lantato.tvc.core.html.io.HtmlWriter;
import com.lantato.tvc.core.html.io.HtmlWriterFactory;
import com.lantato.tvc.core.xml.ajax.AjaxEngine;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;
import javax.servlet.jsp.tagext.TryCatchFinally;

public class ClientAPITag extends TagSupport implements TryCatchFinally {
	
	private static final long serialVersionUID = 1L;

	private String service;
	private boolean autoLogin = true;
	private boolean inline;
	private boolean json;
	
	public boolean isInline() {
		return inline;
	}
	
	public void setInline(boolean inline) {
		this.inline = inline;
	}
	
	public boolean isAutoLogin() {
		return autoLogin;
	}

	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}

	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}
	
	public boolean isJson() {
		return json;
	}
	
	public void setJson(boolean json) {
		this.json = json;
	}
	
	@Override
	public int doStartTag() throws JspException {
		HtmlWriter writer = HtmlWriterFactory.newWriter(pageContext.getOut());
		
		try {
			AjaxEngine.writeClientJs((HttpServletRequest) pageContext.getRequest(), writer, getService(), isJson());
		} catch (IOException e) {
			throw new JspException("Unable to generate Ajax service JS code. Service:" + getService(), e);
		}
		// finish is reached only when writing succeeded; on an IOException the JspException is
		// thrown first.
		writer.finish();
		
		return SKIP_BODY;
	}
	
	public void doCatch(Throwable t) throws Throwable {
		// Rethrowing leaves error handling to the container, while doFinally still resets the
		// attributes.
		throw t;
	}
	
	public void doFinally() {
		setService(null);
		setAutoLogin(true);
		setInline(false);
		setJson(false);
	}
}
