/*
 * Generates client-side JavaScript stubs for a service whose output depends on
 * LogService.isEnabled(). The constructor and writeMethods both check it. When it returns true,
 * the engine script is included and each stub forwards its call to tvc.ajaxEngine.call with
 * location.pathname prepended to the arguments. Otherwise no engine script tag is written and the
 * stubs do nothing: synchronous ones return null. A trailing isEnabled() function reports the flag
 * as it was when the script was generated.
 */
package com.lantato.tvc.core.xml.ajax.internal;

import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.html.io.HtmlWriter;
import com.lantato.tvc.core.xml.ajax.descriptor.MethodDescriptor;
import com.lantato.tvc.core.xml.ajax.descriptor.ServiceDescriptor;
import com.lantato.tvc.core.xml.ajax.js.JsGeneratorImpl;

import java.io.IOException;

public class LogServiceJsGenerator extends JsGeneratorImpl {
	
	public  LogServiceJsGenerator() {
		// A null script file makes writeAjaxEngine skip the engine script tag, since the stubs
		// then never call the engine.
		super(LogService.isEnabled()?JsGeneratorImpl.getDefaultScriptFile():null);
	}
	
	@Override
	protected void writeMethods(ServiceDescriptor service, String serviceName, HtmlWriter writer) throws IOException  {
		String enc=TVCSystem.getInstance().getEncoding();
		for (MethodDescriptor method : service.getMethodDescriptors()) {
			writer.addText(serviceName+"."+method.getName()+"=function(", false);
	
			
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
			if(LogService.isEnabled()) {
				writer
				.addText("tvc.ajaxEngine.call(" + serviceName + ".URL,\"" + enc + "\",\"" + service.getName() + "\",\""
						+ method.getName() + "\",[location.pathname," + argsStr, false);
				if (method.isAsync()) {
					writer.addText( "],c,true);}", false);
				} else {
					writer.addText("],null,false);}", false);
				}
			} else {
				if (method.isAsync()) {
					writer.addText( "}", false);
				} else {
					writer.addText("null;}", false);
				}
			}
			// Stubs are separated by semicolons only, so all methods end up on one line of script.
			writer.addText(";", false);
		}
		writer.addText(serviceName+".isEnabled=function(){return "+LogService.isEnabled()+";}", false);
	}
}
