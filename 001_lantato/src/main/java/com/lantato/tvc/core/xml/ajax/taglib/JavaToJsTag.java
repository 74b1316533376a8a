/*
 * JSP tag that writes a Java object as JavaScript, using JavaToJsConverter with the setters and
 * getters flags. The output is optionally wrapped in a script element and optionally assigned to a
 * named var. The finally block resets every attribute whether or not writing succeeded.
 */
package com.lantato.tvc.core.xml.ajax.taglib;

import com.lantato.tvc.core.util.JavaToJsConverter;
import com.lantato.tvc.core.util.StringUtils;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

public class JavaToJsTag extends TagSupport {
	
	private static final long serialVersionUID = 1L;

	private String varName;
	private Object object;
	private boolean getters;
	private boolean setters;
	private boolean noScript;
	
    public boolean isNoScript() {
		return noScript;
	}
    
    public void setNoScript(boolean noScript) {
		this.noScript = noScript;
	}
    
    public boolean isGetters() {
		return getters;
	}
    
    public void setGetters(boolean getters) {
		this.getters = getters;
	}
    
    public boolean isSetters() {
		return setters;
	}
    
    public void setSetters(boolean setters) {
		this.setters = setters;
	}
    
    public Object getObject() {
        return object;
    }

    public String getVarName() {
        return varName;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public void setVarName(String varName) {
        this.varName = varName;
    }

    @Override
    public int doStartTag() throws JspException {
        try {
            JspWriter out = pageContext.getOut();

            if (!isNoScript()) {
                out.println("<SCRIPT type=\"text/javascript\">");
            }
            
            // This local copy shadows the field and is checked again for the closing semicolon.
            String varName = getVarName();
            // For example, varName cfg writes var cfg= before the converted object and a semicolon
            // after it. A blank or whitespace-only name writes the bare expression.
            if (!StringUtils.isOnlyWhitespaceOrEmpty(varName)) {
            	out.print("var ");
            	out.print(getVarName());
            	out.print("=");
            }
            
            JavaToJsConverter converter = new JavaToJsConverter(setters, getters);
            converter.convert(out, getObject());
            
            if (!StringUtils.isOnlyWhitespaceOrEmpty(varName)) {
            	out.println(";");
            }
            
            if (!isNoScript()) {
                out.println("</SCRIPT>");
            }
        } catch (IOException e) {
            throw new JspException(e);
        } finally {
          this.varName = null;
          object = null;
          getters = false;
          setters = false;
          noScript = false;
        }

        return SKIP_BODY;
    }
}
