/*
 * Writes the client-side JavaScript for one named Ajax service into the JSP output when the tag
 * starts, passing the request, service name, optional rename and JSON flag to AjaxEngine. The
 * container sets the attributes first, and doFinally then restores their defaults.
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
	private String renameTo;
	/**
	 * Defaults to true, and doFinally sets it back to true.
	 */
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
	
	public String getRenameTo() {
		return renameTo;
	}
	public void setRenameTo(String renameTo) {
		this.renameTo = renameTo;
	}
	
	@Override
	public int doStartTag() throws JspException {
		// The writer wraps the page's JspWriter, and finish is reached only when writeClientJs
		// returns normally.
		HtmlWriter writer = HtmlWriterFactory.newWriter(this.pageContext.getOut());
		try {
			AjaxEngine.writeClientJs((HttpServletRequest)this.pageContext.getRequest(), writer, getService(), getRenameTo(), isJson());
		} catch (IOException e) {
			// The IOException is wrapped so the container gets a JspException naming the service.
			throw new JspException("Unable to generate Ajax service JS code. Service:" + getService(), e);
		}
		writer.finish();
		// Any tag body is ignored.
		return SKIP_BODY;
	}
	
	public void doCatch(Throwable t) throws Throwable {
		// Rethrown so the page does not go on with half-written script; doFinally still runs.
		throw t;
	}
	/**
	 * Runs after success or failure, so a reused tag instance never carries attributes from its
	 * last use.
	 */
	public void doFinally() {
		this.setService(null);
		this.setAutoLogin(true);
		this.setInline(false);
		this.setJson(false);
		this.setRenameTo(null);
	}
}
