/*
 * Writes the script that declares a service's namespace object, its URL and one function per
 * method. generate picks one of two styles. The engine style first includes tvcAjaxEngine.js once
 * per request, then writes stubs that call tvc.ajaxEngine.call. The JSON style writes stubs that
 * route through generated _invoke and _invokePromise helpers built on jQuery's $.ajax. In both
 * styles writeDeclaration must run before the methods, because every stub refers to
 * serviceName.URL.
 */
package com.lantato.tvc.core.xml.ajax.js;

import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.html.io.HtmlWriter;
import com.lantato.tvc.core.util.RequestUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.xml.ajax.annotation.Returns;
import com.lantato.tvc.core.xml.ajax.descriptor.MethodDescriptor;
import com.lantato.tvc.core.xml.ajax.descriptor.ServiceDescriptor;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.servlet.http.HttpServletRequest;

public class JsGeneratorImpl implements JsGenerator {
	
	/**
	 * Shared generator that uses the default engine script.
	 */
	private static final JsGenerator INSTANCE=new JsGeneratorImpl();
	
	private static final String AJAX_ENGINE="/tvc/core/scripts/tvcAjaxEngine.js";
	
	public static JsGenerator getInstance() {
		return INSTANCE;
	}
	
	public static String getDefaultScriptFile() {
		return AJAX_ENGINE;
	}
	
	/**
	 * Path of the engine script, or null to write no engine script tag at all.
	 */
	private final String scriptFile;
	
	public JsGeneratorImpl() {
		this(AJAX_ENGINE);
	}
	
	public JsGeneratorImpl(String scriptFile) {
		this.scriptFile=scriptFile;
	}
	
	@Override
	public void generate(HttpServletRequest req, ServiceDescriptor service, String renameTo, URL ajaxURL, boolean json, HtmlWriter writer) throws IOException {
		String serviceName = renameTo;
		// StringUtils.isBlank decides here, so an empty or blank rename also falls back to
		// service.getName().
		if (StringUtils.isBlank(serviceName)) {
			serviceName = service.getName();
		}
		if(json) {
			generateJSON(req, service, serviceName, ajaxURL, writer);
		} else {
			generateAjax(req, service, serviceName, ajaxURL, writer);
		}
	}
	
	protected void generateJSON(HttpServletRequest req, ServiceDescriptor service, String serviceName, URL ajaxURL, HtmlWriter writer) throws IOException {
		writer.startElement("script").addAttribute("type", "text/javascript");
		// The JSON helpers build request URLs as serviceName.URL + '/' + method, so the service
		// name is appended here. The engine style keeps the bare ajaxURL.
		writeDeclaration(service, serviceName, writer, append(ajaxURL, service.getName()));
		writer.addText(serviceName+"._contentType=\"application/json\";\n", false);
		writer.addText(serviceName+"._dataType=\"json\";\n", false);
		writeJSONMethods(service, serviceName, writer);
		writer.endElement("script");
	}
	
	protected URL append(URL url, String name) throws MalformedURLException
	{
		String s = url.toExternalForm();
		if(s.endsWith("/"))
		{
			return new URL(s + name);
		}
		return new URL(s + "/" + name);
	}
	
	protected void generateAjax(HttpServletRequest req, ServiceDescriptor service, String serviceName, URL ajaxURL, HtmlWriter writer) throws IOException {
		writeAjaxEngine(req, writer);
		writer.startElement("script").addAttribute("type", "text/javascript");
		writeDeclaration(service, serviceName, writer, ajaxURL);
		writeMethods(service, serviceName, writer);
		writer.endElement("script");
	}
	
	protected void writeAjaxEngine(HttpServletRequest req, HtmlWriter writer) throws IOException {
		// The request attribute keyed by the script path marks the tag as already written. Several
		// services rendered in one request therefore share a single engine script include.
		if(scriptFile!=null&&req.getAttribute(scriptFile)==null) {
			writer.startElement("script")
			.addAttribute("type", "text/javascript")
			.addAttribute("src", RequestUtils.getAbsoluteURL(req, scriptFile)).endElement("script");
			req.setAttribute(scriptFile, Boolean.TRUE);
		}
	}
	
	
	/**
	 * Creates every dotted prefix as a window object before assigning the URL. Tracing "a.b.c":
	 * i=1 emits "a", then indexOf from 2 gives 3 and emits "a.b", then -1 sets i=5 and emits
	 * "a.b.c", and since 6>=5 the loop ends. A name without dots emits one line.
	 */
	protected void writeDeclaration(ServiceDescriptor service, String serviceName, HtmlWriter writer, URL ajaxURL) throws IOException {
		
		int i = serviceName.indexOf('.');
		while (true) {
			String subst;
			if (i == -1) {
				i = serviceName.length();
				subst = serviceName;
			} else {
				subst = serviceName.substring(0, i);
			}

			writer
			.addText(
					"if(!window." + subst + "){window." + subst + "={};}\n", false);
			if (i + 1 >= serviceName.length()) {
				break;
			}
			i = serviceName.indexOf('.', i + 1);
		}
		writer.addText(serviceName+ ".URL=\""+ ajaxURL.toExternalForm()	+ "\";\n", false);
	}
	
	
	protected void writeMethods(ServiceDescriptor service, String serviceName, HtmlWriter writer) throws IOException  {
		String enc=TVCSystem.getInstance().getEncoding();
		MethodDescriptor[] methods = service.getMethodDescriptors();
		for (MethodDescriptor method : methods) {
			writer.addText(serviceName+"."+method.getName()+"=function(", false);

			
			// Stub parameters are named a0..aN after the Java parameter count. Async methods take
			// an extra trailing callback c.
			Class<?>[] args = method.getMethod().getParameterTypes();
			StringBuilder t = new StringBuilder();

			for (int j = 0; j < args.length; j++) {
				if (j > 0) {
					t.append(",");
				}
				t.append("a" + j);
			}
			String argsStr = t.toString();
			t=null;
			writer.addText(argsStr, false);
			if (method.isAsync()) {
				if (args.length > 0) {
					writer.addText(",", false);
				}
				writer.addText("c){", false);
			} else {
				writer.addText("){return ",false);
			}
			writer
			.addText("tvc.ajaxEngine.call(", false)
			.addText(serviceName).addText(".URL,\"", false).addText(enc, false).addText("\",\"",false)
			.addText(service.getName(), false).addText("\",\"",false)
			.addText(method.getName(), false).addText("\",[",false)
			.addText(argsStr,false);
			// The last two arguments pass the callback (or null) and the async flag to the engine.
			if (method.isAsync()) {
				writer.addText( "],c,true);}\n", false);
			} else {
				writer.addText("],null,false);}\n", false);
			}
		}
	}
	
	/**
	 * One StringBuilder is reused: each create call clears it, so its content must be written
	 * before the next call. Each method gets a plain stub and a Promise-returning one, followed by
	 * both invokers.
	 */
	protected void writeJSONMethods(ServiceDescriptor service, String serviceName, HtmlWriter writer) throws IOException {
		StringBuilder s=new StringBuilder();
		MethodDescriptor[] methods = service.getMethodDescriptors();
		for (MethodDescriptor method : methods) {
			
			Class<?>[] params = method.getMethod().getParameterTypes();
			
			StringBuilder t = new StringBuilder();

			for (int j = 0; j < params.length; j++) {
				if (j > 0) {
					t.append(",");
				}
				t.append("a" + j);
			}
			
			createJSONMethod(s, false, serviceName, method, params, t);
			writer.addText(s.toString(), false);
			
			createJSONMethod(s, true, serviceName, method, params, t);
			writer.addText(s.toString(), false);
		}
		
		createJSONInvoker(s, false, serviceName);
		writer.addText(s.toString(), false);

		createJSONInvoker(s, true, serviceName);
		writer.addText(s.toString(), false);

	}
	
	private void createJSONInvoker(StringBuilder s, boolean usePromise, String serviceName) {
		s.setLength(0);
		
		// Invoker parameters are: a is the method name, b the async flag, c the argument array, d
		// the callback, e a dataType override and f a contentType override.
		s.append(serviceName).append("._invoke").append(usePromise?"Promise":"").append("=function(a,b,c,d,e,f){");
		if(usePromise) {
			s.append("return new Promise(function(resolve,reject){");
		}
		else {
			// In synchronous mode the callback captures the result and success flag so the
			// function can return or throw after $.ajax finishes.
			s.append("var cb=null,ret=null,success=false;");
			s.append("if(b){");
			// Function.prototype acts as a no-op callback when an async call is made without one.
			s.append("cb=d||Function.prototype;");
			s.append("}else{");
			s.append("cb=function(r,s){ret=r;success=s;};");
			s.append("}");
		}
		s.append("$.ajax({");
		s.append("type:'POST',");
		s.append("dataType:e||").append(serviceName).append("._dataType,");
		s.append("contentType:f||").append(serviceName).append("._contentType,");
		s.append("url:").append(serviceName).append(".URL + '/' + a,");
		s.append("data:JSON.stringify(c),");
		
		s.append("success:function(s1,s2,s3){");
		if(usePromise) {
			s.append("resolve(s1);");
		}
		else {
			s.append("cb(s1,true);");
		}
		s.append("},");
		
		s.append("error:function(e1,e2,e3){");
		if(usePromise) {
			s.append("reject({errorThrown:e3,textStatus:e2,jqXHR:e1});");
		}
		else {
			s.append("cb(e3,false);");
		}
		s.append("},");
		
		// The Promise variant also passes b here, so a synchronous method's Promise settles before
		// the function returns.
		s.append("async:b");
		
		s.append("});");
		if(usePromise) {
			s.append("});");
		}
		else {
			// For a failed synchronous call the thrown value is the errorThrown argument from
			// $.ajax.
			s.append("if(!b){if(success){return ret;}else{throw ret;}}");
		}
		s.append("};\n");
	}
	
	private void createJSONMethod(StringBuilder s, boolean promise, String serviceName, MethodDescriptor method, Class<?>[] params, StringBuilder args) {
		s.setLength(0);
		s.append(serviceName).append('.').append(method.getName()).append(promise?"Promise":"").append("=function(").append(args);
		if(!promise && method.isAsync()) {
			if(params.length>0) {
				s.append(',');
			}
			s.append('c');
		}
		s.append("){");
		
		if(promise||!method.isAsync()) {
			s.append("return ");
		}
		
		s.append(serviceName).append("._invoke").append(promise?"Promise":"").append("(")
		.append("\"").append(method.getName()).append("\"")
		.append(",").append(method.isAsync())
		.append(",[").append(args).append("]");
		
		if(!promise && method.isAsync()) {
			s.append(",c");
		}
		
		// The serializer class's @Returns value becomes the invoker's dataType argument e.
		Returns returns = method.getJsonSerializer().getClass().getAnnotation(Returns.class);
		if(returns != null) {
			String returnsType=returns.value();
			if(returnsType!=null) {
				// When no callback is passed, undefined fills the d slot so the type still lands
				// in position e.
				if(promise||!method.isAsync()) {
					s.append(",undefined");
				}
				s.append(",\"").append(returnsType).append("\"");
			}
			
		}
		
		s.append(");};\n");
		
	}
	
}
