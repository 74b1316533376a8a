package com.lantato.tvc.core.xml.http;

import com.lantato.tvc.log4j.Logger;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletResponse;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.stream.StreamResult;

/**
 * Wrapper of an HTTP response to be provided to an XML action.
 * 
 * @see XMLAction
 */
public class XMLHttpResponse {

    private static final Logger logger = Logger.getLogger(XMLHttpResponse.class);

    /**
     * The status code of the response.
     */
    private int status;

    private String mediaType;
    private String encoding;

    /**
     * The source which will be transformed and sent within the response. This property may be <code>null</code> in which case no
     * content will be returned.
     */
    private transient Source source;

    /**
     * The http response to write to.
     */
    private transient HttpServletResponse response;

    /**
     * Constructs an XML http response.
     * 
     * @param response
     *            the http response to write to
     */
    public XMLHttpResponse(final HttpServletResponse response) {

        // Default status code.
        this.status = HttpServletResponse.SC_OK;

        this.response = response;
    }

    public HttpServletResponse getResponse() {
        return response;
    }

    /**
     * Sets the source which will be transformed and sent within the response.
     * 
     * @param source
     *            the source which will be transformed and sent within the response. May be <code>null</code> in which case no
     *            content will be returned
     */
    public void setSource(final Source source) {
        this.source = source;
    }

    /**
     * Returns the source which will be transformed and sent within the response.
     * 
     * @return the source which will be transformed and sent within the response
     */
    public Source getSource() {
        return source;
    }

    /**
     * Sets the media type of the response. This may be null in which case text/xml will be used.
     * 
     * @param mediaType
     *            the media type
     */
    public void setMediaType(final String mediaType) {
        this.mediaType = mediaType;
    }

    /**
     * Returns the mediatype of the response. Defaults to <code>text/xml</code>.
     * 
     * @return the media type of the response
     */
    public String getMediaType() {

        if (mediaType == null) {
            return "text/xml";
        }

        return mediaType;
    }

    /**
     * Sets the encoding of the response. This may be null in which case UTF-8 will be used.
     * 
     * @param encoding
     *            the encoding
     */
    public void setEncoding(final String encoding) {
        this.encoding = encoding;
    }

    /**
     * Returns then encoding of the response. Defaults to <code>UTF-8</code>.
     * 
     * @return the encoding of the response
     */
    public String getEncoding() {

        if (encoding == null) {
            return "UTF-8";
        }

        return encoding;
    }

    /**
     * Sets the status code of the response.
     * 
     * @param status
     *            the status code of the response
     */
    public void setStatus(final int status) {
        this.status = status;
    }

    /**
     * Returns the status code of the response. Defaults to <code>HttpServletResponse.SC_OK</code>.
     * 
     * @return the status code of the response
     */
    public int getStatus() {
        return status;
    }

    /**
     * Sends this response to the client.
     * 
     * @throws IOException
     *             when the response could not be sent
     */
    public void send() throws IOException {

        // Sending twice, or after the action wrote directly to the response, is rejected.
        if (response.isCommitted()) {
            throw new IllegalStateException("response is committed");
        }

        // Prepare data.
        final String mediaType = getMediaType();
        final String encoding = getEncoding();
        // For example, the defaults give "text/xml; charset=UTF-8".
        final StringBuffer ct = new StringBuffer().append(mediaType).append("; charset=").append(encoding);

        if (logger.isDebugEnabled()) {
            logger.debug("Setting response status code: " + status);
        }
        response.setStatus(status);

        // Content-Type is only set when the status is not 204.
        if (status != HttpServletResponse.SC_NO_CONTENT) {
            if (logger.isDebugEnabled()) {
                logger.debug("Setting response content-type: " + ct.toString());
            }
            response.setContentType(ct.toString());
        }

        // Send the data.
        final OutputStream os = response.getOutputStream();
        sendResponseBody(os, mediaType, encoding);

        // Close the stream, but don't leave an exception.
        try {
            os.close();
        } catch (final IOException ioe) {
            if (logger.isDebugEnabled()) {
                logger.debug("Failed to close response outputstream", ioe);
            }
        }

    }

    /**
     * Transforms and sends the response to the specified output stream. The serialized xml is not indented.
     * 
     * @param os
     *            the stream to send the transformed data to
     * @param mediaType
     *            the media type (e.g. text/xml)
     * @param encoding
     *            the encoding to apply
     * @throws IOException
     *             when the transformation failed
     */
    protected void sendResponseBody(final OutputStream os, final String mediaType, final String encoding)
            throws IOException {

        final Source responseXML = getSource();
        // A null source sends an empty body with the status and headers already set.
        if (responseXML != null) {

            try {
                final Transformer transformer = TransformerFactory.newInstance().newTransformer();
                // The declared charset and the serializer encoding come from the same value, so
                // the bytes match the Content-Type header.
                transformer.setOutputProperty(OutputKeys.ENCODING, encoding);
                transformer.setOutputProperty(OutputKeys.INDENT, "no");

                if (logger.isDebugEnabled()) {
                    logger.debug("About to write XML to the response outputstream");
                }

                transformer.transform(responseXML, new StreamResult(os));
            } catch (final TransformerFactoryConfigurationError e) {
                // All transformer failures are wrapped as IOException to fit the throws clause of
                // send.
                throw new TransformerIOException("failed to transform", e);
            } catch (final TransformerConfigurationException e) {
                throw new TransformerIOException("failed to transform", e);
            } catch (final TransformerException e) {
                throw new TransformerIOException("failed to transform", e);
            }

        }

    }

    /**
     * An <code>IOException</code> wrapping a failure of the XML transformation.
     */
    private static class TransformerIOException extends IOException {

        private static final long serialVersionUID = 1L;

        private final Throwable cause;

        public TransformerIOException(final String message, final Throwable cause) {

            super(message);
            // The cause is kept in its own field and printed by the printStackTrace overrides
            // below.
            this.cause = cause;
        }

        /**
         * @see java.lang.Throwable#printStackTrace()
         */
        @Override
        public void printStackTrace() {
            this.printStackTrace(System.err);
        }

        /**
         * @see java.lang.Throwable#printStackTrace(java.io.PrintStream)
         */
        @Override
        public void printStackTrace(final PrintStream out) {

            // Locking the stream keeps this trace and the cause's trace together when several
            // threads print to the same stream.
            synchronized (out) {

                super.printStackTrace(out);

                if (cause != null) {
                    out.println("Caused By:");
                    cause.printStackTrace(out);
                }
            }
        }

        /**
         * @see java.lang.Throwable#printStackTrace(java.io.PrintWriter)
         */
        @Override
        public void printStackTrace(final PrintWriter out) {

            synchronized (out) {

                super.printStackTrace(out);

                if (cause != null) {
                    out.println("Caused By:");
                    cause.printStackTrace(out);
                }
            }
        }

    }
}
