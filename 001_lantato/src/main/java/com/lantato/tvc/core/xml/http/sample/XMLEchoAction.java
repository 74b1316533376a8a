package com.lantato.tvc.core.xml.http.sample;

import com.lantato.tvc.core.xml.http.XMLAction;
import com.lantato.tvc.core.xml.http.XMLHttpRequest;
import com.lantato.tvc.core.xml.http.XMLHttpResponse;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.xml.transform.sax.SAXSource;

/**
 * A very simple sample XML action that simply echoes the
 * xml back to the client.
 */
public class XMLEchoAction extends XMLAction {

  /**
   * The request body is streamed straight back without a DOM being built.
   */
  @Override
  public void execute(XMLHttpRequest request, XMLHttpResponse response) throws IOException, ServletException {
    response.setSource(new SAXSource(request.getInputSource()));
    // Answers in the encoding the request declared, which may be null.
    response.setEncoding(request.getInputSource().getEncoding());
    response.send();
  }
  
}
