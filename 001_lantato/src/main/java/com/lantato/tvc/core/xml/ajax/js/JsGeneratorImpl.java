/*
 * Turns a service descriptor into inline browser JavaScript stubs, one per service method.
 * generate picks one of two styles. The JSON style appends the service name to the given URL and
 * writes stubs that post through jQuery's $.ajax. The other style first includes a shared engine
 * script at most once per request and writes stubs that delegate to tvc.ajaxEngine.call. Both
 * styles start with writeDeclaration, which creates the nested window objects for the dotted
 * service name and stores the URL on them, so the stubs written afterwards can read <name>.URL.
 */
package com.lantato.tvc.core.xml.ajax.js;

import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.html.io.HtmlWriter;
import com.lantato.tvc.core.util.RequestUtils;
import com.lantato.tvc.core.xml.ajax.descriptor.MethodDescriptor;
import com.lantato.tvc.core.xml.ajax.descriptor.ServiceDescriptor;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.servlet.http.HttpServletRequest;

public class JsGeneratorImpl implements JsGenerator {
    
    /**
     * Shared generator that uses the default engine script path.
     */
    private static final JsGenerator INSTANCE = new JsGeneratorImpl();

    private static final String AJAX_ENGINE = "/tvc/core/scripts/tvcAjaxEngine.js";

    public static JsGenerator getInstance() {
        return INSTANCE;
    }

    public static String getDefaultScriptFile() {
        return AJAX_ENGINE;
    }

    /**
     * Path of the engine script, also used as the request attribute key that marks it as written;
     * null skips writing the engine tag entirely.
     */
    private final String scriptFile;

    public JsGeneratorImpl() {
        this(AJAX_ENGINE);
    }

    public JsGeneratorImpl(String scriptFile) {
        this.scriptFile = scriptFile;
    }

    public void generate(HttpServletRequest req, ServiceDescriptor service, URL ajaxURL, boolean json, HtmlWriter writer) throws IOException {
        if(json) {
            generateJSON(req, service, ajaxURL, writer);
        } else {
            generateAjax(req, service, ajaxURL, writer);
        }
    }
    
    protected void generateJSON(HttpServletRequest req, ServiceDescriptor service, URL ajaxURL, HtmlWriter writer) throws IOException {
        writer
          .startElement("script")
            .addAttribute("type","text/javascript");
        writeDeclaration(service, writer, append(ajaxURL, service.getName()));
        writeJSONMethods(service, writer);
        
        writer.endElement("script");
    }
    
    protected URL append(URL url, String name) throws MalformedURLException {
        String s = url.toExternalForm();
        if(s.endsWith("/")) {
            return new URL(s+name);
        } else {
            return new URL(s+"/"+name);
        }
    }
    
    protected void generateAjax(HttpServletRequest req, ServiceDescriptor service, URL ajaxURL, HtmlWriter writer) throws IOException {
        // The engine tag must come before the stub block, because the stubs call tvc.ajaxEngine
        // when they run.
        writeAjaxEngine(req, writer);
        writer
          .startElement("script")
            .addAttribute("type","text/javascript");
        writeDeclaration(service, writer, ajaxURL);
        writeMethods(service, writer);
        writer.endElement("script");
    }
    
    protected void writeAjaxEngine(HttpServletRequest req, HtmlWriter writer) throws IOException {
    	if(scriptFile != null) {
    		// The attribute is set after the tag is written, so several services rendered in the
    		// same request share a single engine script tag.
    		if(req.getAttribute(scriptFile) == null) {
		        writer
		        	.startElement("script")
		        		.addAttribute("type","text/javascript")
		        		.addAttribute("src", RequestUtils.getAbsoluteURL(req, scriptFile))
		    		.endElement("script");
		        req.setAttribute(scriptFile, Boolean.TRUE);
    		}
    	}
    }
    
    /**
     * Walks the dots with indexOf; a negative start index is treated as 0. For "a.b.c" the cuts
     * fall at 1 and 3 and then the end, giving guards for window.a, window.a.b and window.a.b.c,
     * so each level exists before the next is assigned.
     */
    protected void writeDeclaration(ServiceDescriptor service, HtmlWriter writer, URL ajaxURL) throws IOException {
        int i = 0;
        int j = -1;
        String name = service.getName();
        String subst;
        // declare each namespace level of the dotted service name
        do {
            i = name.indexOf('.', j);
            if(i == -1) {
                i = name.length();
                subst = name;
            } else {
                subst = name.substring(0, i);
            }
            writer.addText("if(!window."+subst+"){window."+subst+"={};}\n", false);
            j = i + 1;
        } while(j < name.length());
        // Each generated stub reads this property at call time, so it has to be written before the
        // method stubs.
        writer.addText(
        		name +".URL=\"" +
        		ajaxURL.toExternalForm() + "\";\n", false);
    }
    
    protected void writeMethods(ServiceDescriptor service, HtmlWriter writer) throws IOException {
        // The encoding is passed as a literal to every engine call in the stubs.
        String enc = TVCSystem.getInstance().getEncoding();
        MethodDescriptor[] methods = service.getMethodDescriptors();
        for(int j=0;j < methods.length; j++) {
            writer.addText(
            		service.getName() + "."+methods[j].getName()+"=function(", false);
            // Only the parameter count is used; parameters become a0, a1, ..., so the order of the
            // JavaScript arguments mirrors the Java signature.
            Class<?> []paramTypes = methods[j].getMethod().getParameterTypes();
            StringBuilder args = new StringBuilder();
            for(int k=0;k < paramTypes.length; k++) {
                if(k > 0) {
                    args.append(",");
                }
                args.append("a"+k);
            }
            String argsStr = args.toString();
            args = null;
            writer.addText(argsStr, false);
            // Async stubs take a trailing callback c and return nothing, e.g. two params give
            // "function(a0,a1,c){tvc.ajaxEngine.call(...,[a0,a1],c,true);}". Sync stubs return the
            // engine call's result and pass a null callback.
            if(methods[j].isAsync()) { // Async function
                if(paramTypes.length > 0) {
                    writer.addText(",", false);
                }
                writer.addText("c){", false);
            } else { // Normal function
                writer.addText("){return ", false);
            }
            writer.addText(
                    "tvc.ajaxEngine.call("+
                    service.getName()+".URL,\""+enc+"\",\"" +
                    service.getName()+"\",\""+methods[j].getName()+
                    "\",[" + argsStr, false);
            if(methods[j].isAsync()) {
                writer.addText("],c,true);}\n", false);
            } else {
                writer.addText("],null,false);}\n", false);
            }
        }        
    }
    
    /**
     * Sync stubs issue a non-async request whose local callback captures the result and success
     * flag, then return the result or throw it. Async stubs hand the result to the caller's
     * callback.
     */
    protected void writeJSONMethods(ServiceDescriptor service, HtmlWriter writer) throws IOException {
        MethodDescriptor[] methods = service.getMethodDescriptors();
        StringBuilder s;
        for(int j=0;j < methods.length; j++) {
            writer.addText(
            		service.getName() + "."+methods[j].getName()+"=function(", false);
            Class<?>[] paramTypes = methods[j].getMethod().getParameterTypes();
            StringBuilder args = new StringBuilder();
            for(int k=0;k < paramTypes.length; k++) {
                if(k > 0) {
                    args.append(",");
                }
                args.append("a"+k);
            }
            writer.addText(args.toString(), false);
            if(methods[j].isAsync()) { // Async function
                if(paramTypes.length > 0) {
                    writer.addText(",", false);
                }
                writer.addText("c", false);
            }
            writer.addText("){", false);
            s = new StringBuilder();
            if(methods[j].isAsync()) {
                // A missing callback falls back to a no-op, so async stubs can be called
                // fire-and-forget.
                s.append("var callback=c||function(){};");
            } else {
                s.append("var ret=null," +
                         "success=false," +
                         "callback=function(r,s){ret=r;success=s;};");
            }
            s.append("$.ajax({");
            s.append("type: 'POST',");
            s.append("url: ");
            s.append(service.getName());
            // The request goes to the service URL plus "/" plus the method name, the last two path
            // segments that JSONCall reads back.
            s.append(".URL + '/");
            s.append(methods[j].getName());
            s.append("',");
            // All arguments travel as one JSON array body, which the server side splits into
            // positional arguments.
            s.append("data: JSON.stringify([");
            s.append(args.toString());
            s.append("]),");
            s.append("success: function(data,textStatus,jqXHR){");
            s.append("callback(data,true);");
            s.append("},");
            s.append("error: function(jqXHR,textStatus,errorThrown){");
            s.append("callback(errorThrown,false);");
            s.append("},");
            s.append("dataType: 'json',");
            s.append("async: ");
            // Writes the JavaScript literal true or false; false makes the sync stub wait for the
            // response before checking success.
            s.append(methods[j].isAsync());
            s.append("});");
            writer.addText(s.toString(), false);
            if(!methods[j].isAsync()) {
                // On failure the thrown value is the errorThrown given to the error handler.
                writer.addText("if(success)return ret; else throw ret;", false);
            }
            writer.addText("}\n", false);
        }
    }
}
