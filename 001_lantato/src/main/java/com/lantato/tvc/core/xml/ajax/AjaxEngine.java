/*
 * Handles Ajax request documents as a DOM action and writes the JavaScript client stubs for
 * configured services. execute builds a Call from the request document and creates a Response only
 * when the call expects a return value. It hands both, with the servlet objects and the invoker,
 * to InvokerHelper, then sets the response document and encoding. writeClientJs resolves each
 * requested service descriptor through InvokerHelper and lets the descriptor's generator write the
 * client code.
 */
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
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

public class AjaxEngine extends DOMAction {
    private static final Logger logger = Logger.getLogger(AjaxEngine.class);
  
    /**
     * One invoker per engine instance, passed to every invocation.
     */
    private final Invoker invoker = new InvokerImpl();

  public static AjaxContext getAjaxContext() {
    return InvokerHelper.getAjaxContext();
  }
  
    public AjaxEngine() {
        super(false, true, null);
    }

    @Override
    protected void execute(DOMMessage message) throws ParserConfigurationException {
      // Request pretty-printing runs only at debug level; a failed conversion is logged and does
      // not stop handling.
      if (logger.isDebugEnabled()) {
        logger.debug("Handling service request");
        Document doc = message.getRequestDocument();
        if (doc != null) {
          try {
            logger.debug("Request ->");
            logger.debug(XMLUtils.prettyPrint(doc));
          }
          catch (Exception e) {
            logger.debug("Failed to transform request document to string", e);
          }
        }
      }
      Call call = new CallImpl(message.getRequestDocument());

      Response response = null;
      // With no return value expected, no content is sent back, yet the call is still invoked
      // below with a null response.
      if (call.getExpectsReturnValue()) {
        response = new ResponseImpl();
      }
      else {
        if (logger.isDebugEnabled()) {
            logger.debug("No response will be generated");
        }
        message.sendNoContent();
      }
      
        HttpServletRequest req = message.getRequest().getRequest();
        InvokerHelper.getInstance().invoke(getActionMapping(req),
                                           getServlet().getServletContext(), 
                                           req, 
                                           message.getResponse().getResponse(), 
                                           invoker, 
                                           call, 
                                           response);

      // The encoding comes from the system-wide setting, not from the request.
      if (response != null) {
          message.setResponseDocument(response.getDocument());
          message.setResponseEncoding(TVCSystem.getInstance().getEncoding());

          if (logger.isDebugEnabled()) {
            Document doc = response.getDocument();
            if (doc != null) {
              try {
                logger.debug("Response ->");
                logger.debug(XMLUtils.prettyPrint(doc));
              }
              catch (Exception e) {
                logger.debug("Failed to transform response document to string", e);
              }
            }
          }
      }
    }

    public static void writeClientJs(HttpServletRequest req, HtmlWriter writer, String service) throws IOException {
        writeClientJs(req, writer, service, false);
    }

    /**
     * The json flag chooses between the json and ajax action URLs and is also passed to the
     * generator. The service argument is a comma-separated list split without trimming, so "a,,b"
     * yields a and b, while "a, b" yields a and " b" with its leading space. Unknown names are
     * logged and skipped.
     */
    public static void writeClientJs(HttpServletRequest req, HtmlWriter writer, String service, boolean json) throws IOException {
        URL ajaxURL = new URL(ActionUtils.getActionURL(req, json ? "json" : "ajax", true));

        // For each service, generate client interface
        StringTokenizer tokens = new StringTokenizer(service, ",", false);
        while (tokens.hasMoreTokens()) {
            String token = tokens.nextToken();
            if (logger.isDebugEnabled()) {
                logger.debug("About to generate javascript client API for: " + token);
            }
            ServiceDescriptor desc = InvokerHelper.getInstance().getServiceDescriptor(token);
            if (desc == null) {
                logger.error("No such service: " + token);
                continue;
            }
            desc.getJsGenerator().generate(req, desc, ajaxURL, json, writer);
        }
  }
}
