/*
 * Writes the serialized return value as a JavaScript call of the form name('...'). The JSON is
 * first serialized into a buffer, then escaped as a string literal, so the client callback
 * receives a string rather than an object. Caching is turned off and permissive cross-origin
 * headers are set before any output.
 */
package com.lantato.tvc.core.xml.ajax.json;

import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.io.IOUtils;
import com.lantato.tvc.core.util.ResponseUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.xml.ajax.serializer.SerializeException;
import com.lantato.tvc.log4j.Logger;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletResponse;

public class JSONPResponse extends JSONResponse {
	
	private static final Logger logger = Logger.getLogger(JSONPResponse.class);

	// only plain (optionally dotted) JavaScript identifiers are accepted as callback names
	private static final Pattern CALLBACK_NAME = Pattern.compile("[A-Za-z_$][A-Za-z0-9_$.]*");

	private final String callback;
	
	public JSONPResponse(String jsonpCallback) {
		this.callback = jsonpCallback;
	}
	
	@Override
	public void send(HttpServletResponse resp) throws SerializeException {
        
		if(logger.isDebugEnabled()) {
			logger.debug("About to serialize return value");
		}
        
        ResponseUtils.turnOffCache(resp);
        
        resp.setContentType("text/javascript;charset="+TVCSystem.getInstance().getEncoding());
        resp.setHeader("Access-Control-Allow-Origin", "*");
        resp.setHeader("Access-Control-Allow-Method", "GET, POST");
        Writer writer = null;
        try {
        	writer = resp.getWriter();
        	// A missing callback, or one that fails the pattern, falls back to the name
        	// "callback".
        	writer.write(callback != null && CALLBACK_NAME.matcher(callback).matches() ? callback : "callback");
        	writer.write("('");
			StringWriter json = new StringWriter();
			// Buffering is needed because escaping works on the complete JSON text.
			serialize(json);
			writer.write(StringUtils.escapeJavaString(json.toString()));
			writer.write("');");
			writer.flush();
		} catch(IOException ioe) {
			// I/O failures are rethrown as SerializeException; the writer is closed in every case.
			throw new SerializeException(ioe);
		} finally {
			IOUtils.closeQuietly(writer);
		}
	}
}
