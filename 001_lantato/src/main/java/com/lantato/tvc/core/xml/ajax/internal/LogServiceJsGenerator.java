package com.lantato.tvc.core.xml.ajax.internal;

import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.html.io.HtmlWriter;
import com.lantato.tvc.core.xml.ajax.descriptor.MethodDescriptor;
import com.lantato.tvc.core.xml.ajax.descriptor.ServiceDescriptor;
import com.lantato.tvc.core.xml.ajax.js.JsGeneratorImpl;

import java.io.IOException;

/**
 * An generator of the JavaScript code for the AJAX service that will be used
 * by the client to write messages to the our log. This generator can return a
 * JavaScript implementation of the service methods in order to be able to
 * trace the messages early in the initialization but it can just as well
 * return an implementation where all methods just return null. Remember that
 * the service can always be called, but if it returns null here no messages
 * will be written to the log on the server side.
 */
public class LogServiceJsGenerator extends JsGeneratorImpl {

    /**
     * When client logging is disabled no default script file is passed, so the client gets only
     * the stub methods written below.
     */
    public LogServiceJsGenerator() {
        super(LogService.isEnabled() ? getDefaultScriptFile() : null);
    }

    /**
     * @see com.lantato.tvc.core.xml.ajax.js.JsGeneratorImpl#writeMethods(
     * com.lantato.tvc.core.xml.ajax.descriptor.ServiceDescriptor,
     * com.lantato.tvc.core.html.io.HtmlWriter)
     */
    @Override
    protected void writeMethods(ServiceDescriptor service, HtmlWriter writer)
            throws IOException {

        // The encoding is embedded into every generated call so the client posts arguments in the
        // server's encoding.
        String enc = TVCSystem.getInstance().getEncoding();

        MethodDescriptor[] methods = service.getMethodDescriptors();

        for (MethodDescriptor method : methods) {
            // Each method becomes a JavaScript function on the service object, for example
            // "Log.info=function(".
            writer.addText(service.getName() + "." + method.getName() + "=function(", false);

            Class<?>[] paramTypes = method.getMethod().getParameterTypes();

            StringBuilder args = new StringBuilder();
            // Parameters are named a1, a2, ... by position; the names carry no meaning, only the
            // count has to match the Java method, whose first parameter, the page, is not taken.
            for (int j = 1; j < paramTypes.length; j++) {
                if (j > 1) {
                    args.append(",");
                }
                args.append("a" + j);
            }
            String argsStr = args.toString();
            args = null;
            writer.addText(argsStr, false);

            // Async methods take an extra trailing callback parameter c and return nothing; sync
            // methods return the call result.
            if (method.isAsync()) {
                // The comma is only needed when there are named arguments before the callback,
                // giving "c){" for a method with no parameters.
                if (paramTypes.length > 1) {
                    writer.addText(",", false);
                }
                writer.addText("c){", false);
            }
            else {
                writer.addText("){return ", false);
            }

            if (LogService.isEnabled()) {
                // location.pathname is passed as the first argument, which fills the page
                // parameter of LogService, so client code passes only the message arguments.
                writer.addText("tvc.ajaxEngine.call(" + 
                        service.getName() + ".URL,\"" + enc + "\",\"" +
                        service.getName() + "\",\"" + method.getName() +
                        "\",[location.pathname," + argsStr, false);
                // Async calls hand the callback to the engine with the async flag true; sync calls
                // pass null and false and return the value directly.
                if (method.isAsync()) {
                    writer.addText("],c,true);}", false);
                }
                else {
                    writer.addText("],null,false);}", false);
                }
            }
            else if (method.isAsync()) {
                writer.addText("}", false);
            }
            else {
                writer.addText("null;}", false);
            }
            writer.addText("\n", false);
        }
        // isEnabled is emitted as a constant, letting the client skip building log messages when
        // logging is off.
        writer.addText(service.getName() + ".isEnabled=function(){return "
                + LogService.isEnabled() + ";}", false);

    }

}
