package com.lantato.tvc.core.xml.http.dom;

import com.lantato.tvc.core.xml.ParserFactory;
import com.lantato.tvc.core.xml.http.XMLHttpRequest;
import com.lantato.tvc.core.xml.http.XMLHttpResponse;
import com.lantato.tvc.log4j.Logger;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.dom.DOMSource;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Per-request wrapper around the parsed request document and the lazily built response document,
 * reachable from the handling thread through getInstance().
 */
public class DOMMessage {

  private static final Logger logger = Logger.getLogger(DOMMessage.class);

  private static final ThreadLocal<DOMMessage> INSTANCES =
    new ThreadLocal<DOMMessage>();

  /**
   * Returns null outside DOMAction.execute or after release on this thread.
   */
  public static DOMMessage getInstance() {
    return INSTANCES.get();
  }

  static void set(DOMMessage m) {
    INSTANCES.set(m);
    if (logger.isDebugEnabled()) {
      logger.debug("Associating DOMMessage with current thread");
    }
  }

  /**
   * Clears the fields as well as the thread-local, so a caller still holding the message gets
   * nulls afterwards; getResponseDocument or the setters then fail with NullPointerException. The
   * servlet context is kept.
   */
  static void release() {
    DOMMessage m = DOMMessage.getInstance();
    if (m != null) {
      m.reqDoc = null;
      m.respDoc = null;
      m.builder = null;
      m.request = null;
      m.response = null;
      INSTANCES.set(null);

      if (logger.isDebugEnabled()) {
        logger.debug("Local DOMMessage successfully released");
      }
    }
  }

  private transient Document reqDoc;
  private transient Document respDoc;
  private transient DocumentBuilder builder;
  private transient XMLHttpRequest request;
  private transient XMLHttpResponse response;
  private transient ServletContext servletContext;

  /**
   * Parses the whole request body eagerly, so malformed XML fails here with SAXException before
   * any action code runs.
   */
  DOMMessage(XMLHttpRequest request, XMLHttpResponse response, ServletContext servletContext)
    throws ParserConfigurationException, SAXException, IOException {

    if (request == null) {
      throw new IllegalArgumentException("request is null");
    }
    if (response == null) {
      throw new IllegalArgumentException("response is null");
    }

    this.request = request;
    this.response = response;

    this.builder = ParserFactory.newDocumentBuilder();

    // The same builder is reused for the response document, so both documents share one parser
    // configuration.
    this.reqDoc = builder.parse(request.getInputSource());
    this.servletContext = servletContext;
  }

  public XMLHttpRequest getRequest() {
    return request;
  }

  public XMLHttpResponse getResponse() {
    return response;
  }

  public ServletContext getServletContext() {
    return servletContext;
  }

  /**
   * @return Request document.
   */
  public Document getRequestDocument() {
    return reqDoc;
  }

  /**
   * Provides access to the response document (automatically
   * created on demand).
   * 
   * @return Response document.
   * 
   * @see #getResponseDocument(boolean)
   */
  public Document getResponseDocument() {
    return getResponseDocument(true);
  }

  /**
   * Provides access to the response document.
   * 
   * @param create if true a new response document will be created on demand.
   */
  public Document getResponseDocument(boolean create) {
    // With create false this returns null until a document is created or assigned, which lets
    // callers test for a response without producing one.
    if (create && respDoc == null) {
      respDoc = builder.newDocument();
      // Registering the source ties the response body to this document; later edits to it still
      // appear in what is sent.
      response.setSource(new DOMSource(respDoc));
    }
    return respDoc;
  }

  /**
   * Assign the response document to the given
   * <code>Document</code>.
   * 
   * @param document The document to use, can be
   *        <code>null</code>.
   */
  public void setResponseDocument(Document document) {
    this.respDoc = document;
    if (respDoc == null) {
      // A null document also clears the response source, so nothing stale is sent.
      response.setSource(null);
    } else {
      response.setSource(new DOMSource(respDoc));
    }
  }

  /**
   * Specify the HTTP response encoding-value.
   * 
   * @param encoding Response encoding.
   */
  public void setResponseEncoding(String encoding) {
    response.setEncoding(encoding);
  }

  /**
   * @return HTTP response encoding value for outgoing messages.
   */
  public String getResponseEncoding() {
    return response.getEncoding();
  }

  /**
   * Specify the HTTP response status.
   * 
   * @param status The HTTP response status.
   */
  public void setResponseStatus(int status) {
    response.setStatus(status);
  }

  /**
   * @return HTTP response status for outgoing messages.
   */
  public int getResponseStatus() {
    return response.getStatus();
  }

  /**
   * Assigns the mediaType for the output document.
   * 
   * @param mediaType Response media-type (MIME type).
   */
  public void setResponseMediaType(String mediaType) {
    response.setMediaType(mediaType);
  }

  /**
   * @return Response media-type (MIME type) for the output document.
   */
  public String getResponseMediaType() {
    return response.getMediaType();
  }

  /**
   * Closes the response output-stream. Should only be used as a shortcut to set
   * response code 204 (no content).
   */
  public void sendNoContent() {

    setResponseStatus(HttpServletResponse.SC_NO_CONTENT);
    try {
      // The status is set before closing, since it cannot change once the stream is committed; a
      // failed close is only logged at debug level.
      response.getResponse().setStatus(HttpServletResponse.SC_NO_CONTENT);
      response.getResponse().getOutputStream().close();
    } catch (Exception e) {
      if (logger.isDebugEnabled()) {
        logger.debug("Could not close response output-stream", e);
      }
    }

  }
}
