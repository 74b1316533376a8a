package com.lantato.tvc.core.xml.ajax;

import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.html.io.HtmlWriter;
import com.lantato.tvc.core.util.ActionUtils;
import com.lantato.tvc.core.util.XMLUtils;
import com.lantato.tvc.core.xml.ajax.descriptor.ServiceDescriptor;
import com.lantato.tvc.core.xml.ajax.invoker.Invoker;
import com.lantato.tvc.core.xml.ajax.invoker.InvokerImpl;
import com.lantato.tvc.core.xml.http.dom.DOMAction;
import com.lantato.tvc.core.xml.http.dom.DOMMessage;
import com.lantato.tvc.log4j.Logger;

import java.io.IOException;
import java.net.URL;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

/**
 * The TVC AJAX Engine.
 * TVC AJAX lets the developer annotate a class with {@link AjaxService} and those methods within
 * the class annotated with {@link AjaxMethod}.
 * <p>Clients can then invoke exposed methods by sending a XML document to the "/ajax" action in TVC.</p>
 * <p>Example of sample request (in this case the ExampleService.testMethod(String, Integer, Long) method is called): 
 * <blockquote><pre><code>
 * &lt;?xml version="1.0" encoding="UTF-8"?&gt;
 * &lt;call service="ExampleService" method="testMethod"&gt;
 * 		&lt;param type="java.lang.String"&gt;foo&lt;/param&gt;
 * 		&lt;param type="int"&gt;3&lt;/param&gt;
 * 		&lt;param type="long" null="true"/&gt; 
 * &lt;/call&gt;
 * </code></pre></blockquote>
 * Example of sample response:
 * <blockquote><pre><code>
 * &lt;?xml version="1.0" encoding="UTF-8"?&gt;
 * &lt;response service="ExampleService" method="testMethod"&gt;
 * 		&lt;return type="ExampleResponse"&gt;
 * 		&lt;!-- response value here --&gt;
 * 		&lt;/return&gt;
 * &lt;/response&gt;
 * </code></pre></blockquote>
 * </p>
 * <p>Services can also be declared in a configuration file on the class-path, example follows:</p>
 * <blockquote><pre><code>
 * &lt;?xml version="1.0" encoding="UTF-8"?&gt;
 * &lt;ajax-config&gt;
 * 		&lt;service name="ExampleService" class="com.acme.ExampleService"&gt;
 * 			&lt;method name="testMethod" /&gt;
 *          &lt;method name="sendNotification" transaction="update"/&gt;
 * 		&lt;/service&gt;
 * &lt;/ajax-config></code></pre></blockquote>
 */
public class AjaxEngine extends DOMAction {

	private static final Logger logger = Logger.getLogger(AjaxEngine.class);
	
	/**
	 * A single invoker instance is shared by every request this action handles.
	 */
	private final Invoker invoker = new InvokerImpl();
	
	public static AjaxContext getAjaxContext() {
		return InvokerHelper.getAjaxContext();
	}
	
	public AjaxEngine() {
		super(false,true,null);
	}

	@Override
	protected void execute(DOMMessage message) throws ParserConfigurationException {
		
		// Look for debug mode...
		if (logger.isDebugEnabled()) {
			logger.debug("Handling service request");
			Document doc = message.getRequestDocument();
			if (doc != null) {
				try {
					logger.debug("Request ->");
					logger.debug(XMLUtils.prettyPrint(doc));
				} catch (Exception e) {
					logger.debug("Failed to transform request document to string", e);
				}
			}
		}
		
		// Process...
		Call call = new CallImpl(message.getRequestDocument());
		Response response = null;
		if (call.getExpectsReturnValue()) {
			response = new ResponseImpl();
		} 
		else {
			// The client doesn't expect a response, respond with HTTP code 204 (No Content)
			if (logger.isDebugEnabled()) {
	    		logger.debug("No response will be generated");
	    	}
			// The 204 is sent before invoking, yet the method still runs; response stays null, so
			// no document is written afterwards.
			message.sendNoContent();
		}
		HttpServletRequest req = message.getRequest().getRequest();
		InvokerHelper.getInstance().invoke(
				getActionMapping(req), 
				getServlet().getServletContext(), 
				req,
				message.getResponse().getResponse(), 
				invoker,
				call, 
				response);
		
		// The response encoding follows the TVC system encoding, so it matches what the
		// client-side API expects.
		if (response != null) {
			message.setResponseDocument(response.getDocument());
			message.setResponseEncoding(TVCSystem.getInstance().getEncoding());
			// Look for debug mode...
			if (logger.isDebugEnabled()) {
				Document doc = response.getDocument();
				if (doc != null) {
					try {
						logger.debug("Response ->");
						logger.debug(XMLUtils.prettyPrint(doc));
					} catch (Exception e) {
						logger.debug("Failed to transform response document to string", e);
					}
				}
			}
		}
	}
	
	/** @deprecated Use {@link #writeClientJs(HttpServletRequest, HtmlWriter, String, String, boolean)} instead */
	@Deprecated
	public static void writeClientJs(HttpServletRequest req, HtmlWriter writer, String service, boolean json) throws IOException {
		writeClientJs(req, writer, service, null, json);
	}
	
	/** @deprecated Use {@link #writeClientJs(HttpServletRequest, HtmlWriter, String, String)} instead */
	@Deprecated
	public static void writeClientJs(HttpServletRequest req, HtmlWriter writer, String service) throws IOException {
		writeClientJs(req, writer, service, null, false);
	}
	
	public static void writeClientJs(HttpServletRequest req, HtmlWriter writer, String service, String renameTo) throws IOException {
		writeClientJs(req, writer, service, renameTo, false);
	}
	
	public static void writeClientJs(HttpServletRequest req, HtmlWriter writer, String service, String renameTo, boolean json) throws IOException {
		// The json flag picks both the action endpoint ("json" or "ajax") and the generator mode,
		// so the generated client posts to the matching handler.
		URL ajaxURL = new URL(ActionUtils.getActionURL(req, json ? "json" : "ajax", true));
		if (logger.isDebugEnabled()) {
			logger.debug(String.format("About to generate javascript client API for %s (%s)", service, (json ? "JSON" : "XML")));
		}
		ServiceDescriptor desc = InvokerHelper.getInstance().getServiceDescriptor(service);
		// An unknown service name is only logged, so nothing is written to the page for it.
		if (desc == null) {
			logger.error("No such service: " + service);
		}
		else {
			desc.getJsGenerator().generate(req, desc, renameTo, ajaxURL, json, writer);
		}
	}
	
}
