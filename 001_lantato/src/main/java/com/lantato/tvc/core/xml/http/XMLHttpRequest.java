package com.lantato.tvc.core.xml.http;

import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.io.IOUtils;
import com.lantato.tvc.core.util.CharsetUtils;
import com.lantato.tvc.core.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.xml.sax.InputSource;

/**
 * Wrapper of an HTTP request to be provided to an XML action.
 * 
 * @see XMLAction
 */
public class XMLHttpRequest {

    /**
     * The input data source.
     */
    private final transient InputSource source;

    /**
     * The HTTP request.
     */
    private final transient HttpServletRequest request;

    /**
     * The servlet context.
     */
    private final transient ServletContext servletContext;

    /**
     * Whether to filter invalid XML characters from the input xml.
     */
    private static final boolean FILTER_INVALID_XML_CHARS = TVCSystem.getInstance().getBooleanProperty(
            "tvc.core.xml.ajax.filterInvalidXMLChars", false);

    /**
     * Constructs an XML http request.
     * 
     * @param request
     *            the HTTP request
     * @param servletContext
     *            the servlet context
     */
    public XMLHttpRequest(final HttpServletRequest request, final ServletContext servletContext) throws IOException {

        super();

        if (request == null) {
            throw new IllegalArgumentException("request is null");
        }
        if (servletContext == null) {
            throw new IllegalArgumentException("servletContext is null");
        }

        // The whole body is buffered in memory, because the charset may have to be read from the
        // XML prolog before decoding.
        final byte[] data = IOUtils.getBytes(request.getInputStream());
        // The charset is taken from the Content-Type header first, then from the XML prolog, and
        // otherwise defaults to UTF-8.
        String charset = CharsetUtils.fromContentType(request);
        if (charset == null) {
            charset = CharsetUtils.fromXMLProlog(data);
            if (charset == null) {
                charset = "UTF-8";
            }
        }

        final InputStream is = new ByteArrayInputStream(filterData(data, charset));

        // The byte order mark is skipped before decoding so that it does not reach the parser as a
        // character ahead of the prolog.
        this.source = new InputSource(new InputStreamReader(CharsetUtils.skipByteOrderMark(is), charset));
        // The encoding is recorded on the InputSource for logging only, since the reader has
        // already decoded the bytes.
        this.source.setEncoding(charset);

        this.request = request;
        this.servletContext = servletContext;
    }

    /**
     * Filters the input data.
     * 
     * @param data
     *            the data to filter
     * @param charset
     *            the input charset
     * @return the filtered data.
     */
    protected byte[] filterData(final byte[] data, final String charset) throws IOException {

        // The flag is read once when the class loads, so changing the property needs a restart.
        // When filtering is on, the data is decoded and re-encoded with the same charset.
        if (FILTER_INVALID_XML_CHARS) {
            final String xml = StringUtils.stripNonValidXMLCharacters(new String(data, charset));
            return xml.getBytes(charset);
        }
        return data;
    }

    /**
     * Returns an InputSource holding the data read from the request.
     * 
     * @return an InputSource
     */
    public InputSource getInputSource() {
        return source;
    }

    /**
     * Returns the <code>HttpServletRequest</code> object.
     * 
     * @return the <code>HttpServletRequest</code> object
     */
    public HttpServletRequest getRequest() {
        return request;
    }

    /**
     * Returns the servlet context.
     * 
     * @return the servlet context
     */
    public ServletContext getServletContext() {
        return servletContext;
    }

    /**
     * Returns the value of the specified request header as a long value that represents a Date object. Use this method with headers
     * that contain dates, such as If-Modified-Since.
     * 
     * @param name
     *            a String specifying the name of the header
     * @return a long value representing the date specified in the header expressed as the number of milliseconds since January 1,
     *         1970 GMT, or -1 if the named header was not included with the request
     */
    public long getDateHeader(final String name) {
        return request.getDateHeader(name);
    }

    /**
     * Returns the value of the specified request header as a String. If the request did not include a header of the specified
     * name, this method returns null. If there are multiple headers with the same name, this method returns the first head in the
     * request. The header name is case insensitive. You can use this method with any request header.
     * 
     * @param name
     *            a String specifying the header name
     * @return a String containing the value of the requested header, or null if the request does not have a header of that name
     */
    public String getHeader(final String name) {
        return request.getHeader(name);
    }

    /**
     * Returns an enumeration of all the header names this request contains. If the request has no headers, this method returns an
     * empty enumeration.
     * 
     * Some servlet containers do not allow servlets to access headers using this method, in which case this method returns null
     * 
     * @return an enumeration of all the header names sent with this request; if the request has no headers, an empty enumeration;
     *         if the servlet container does not allow servlets to use this method, null
     */
    public Enumeration getHeaderNames() {
        return request.getHeaderNames();
    }

    /**
     * Returns all the values of the specified request header as an <code>Enumeration</code> of String objects.
     * 
     * Some headers, such as Accept-Language can be sent by clients as several headers each with a different value rather than
     * sending the header as a comma separated list.
     * 
     * If the request did not include any headers of the specified name, this method returns an empty <code>Enumeration</code>.
     * The header name is case insensitive. You can use this method with any request header.
     * 
     * @param name
     *            a String specifying the header name
     * @return an <code>Enumeration</code> containing the values of the requested header. If the request does not have any headers
     *         of that name return an empty enumeration. If the container does not allow access to header information, return null
     */
    public Enumeration getHeaders(final String name) {
        return request.getHeaders(name);
    }

    /**
     * Returns the value of the specified request header as an int. If the request does not have a header of the specified name,
     * this method returns -1. If the header cannot be converted to an integer, this method throws a NumberFormatException.
     * 
     * The header name is case insensitive.
     * 
     * @param name
     *            a String specifying the name of a request header
     * @return an integer expressing the value of the request header or -1 if the request doesn't have a header of this name
     */
    public int getIntHeader(final String name) {
        return request.getIntHeader(name);
    }

}
