/*
 * Renders an HTML debugging report at the end tag, using an HtmlWriter over the page output. write
 * produces the sections in a fixed order: request details, headers, parameters, request
 * attributes, session details and attributes, then cookies. Each section is a table opened by
 * startTable and filled by writeRow or writeAttribute. Their rows alternate between the classes
 * even and odd, based on a counter the caller passes in. Sections with nothing to list are left
 * out entirely, except the request and session details.
 */
package com.lantato.tvc.core.taglib;

import com.lantato.tvc.core.html.io.HtmlWriter;
import com.lantato.tvc.core.html.io.HtmlWriterFactory;
import com.lantato.tvc.core.util.RequestUtils;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Writes out request, session and cookie details. Use for debugging purposes.
 */
public class DebugTag extends TagSupport {

    private static final long serialVersionUID = 1L;

    /*
     * (non-Javadoc)
     * 
     * @see javax.servlet.jsp.tagext.Tag#doStartTag()
     */
    public int doStartTag() throws JspException {
        return SKIP_BODY;
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.servlet.jsp.tagext.TagSupport#doEndTag()
     */
    public int doEndTag() throws JspException {
        // Output happens at the end tag rather than the start tag, and the body is never
        // evaluated.
        write(pageContext);
        return EVAL_PAGE;
    }

    /**
     * Write the debug page
     * 
     * @param pageContext page context
     */
    public static void write(final PageContext pageContext) throws JspException {
        final HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();

        // create writer
        final HtmlWriter w = HtmlWriterFactory.newWriter(pageContext.getOut());

        // The call order here is the order in which the sections appear on the page; the request
        // details come first because they carry the single h1 heading.
        writeRequestDetails(w, pageContext, request);
        writeRequestHeaders(w, request);
        writeRequestParams(w, request);
        writeRequestAttributes(w, request);
        writeSessionDetails(w, request);
        writeCookies(w, request);

        // finish
        w.finish();
    }

    private static void writeSessionDetails(HtmlWriter w, final HttpServletRequest request) {
        // getSession() without arguments creates a session when the request has none, so showing
        // this report can itself start a new session.
        final HttpSession session = request.getSession();
        int i = 0;

        // write out session details
        startTable(w, "Session Details", "sessiondetails");
        writeRow(w, i++, "Requested Session Id", request.getRequestedSessionId());
        writeRow(w, i++, "Current Session Id", session.getId());
        writeRow(w, i++, "Session Created Time", Long.toString(session.getCreationTime()));
        writeRow(w, i++, "Session Last Accessed Time", Long.toString(session.getLastAccessedTime()));
        writeRow(w, i++, "Session Max Inactive Interval Seconds", Integer
                .toString(session.getMaxInactiveInterval()));
        w.endElement("table");

        // write out values
        Enumeration<?> e = session.getAttributeNames();
        // The counter i is not reset, so the attribute rows continue the even/odd striping where
        // the details table left off. The five detail rows leave i at 5, which makes the first
        // attribute row odd.
        if (e.hasMoreElements()) {
            startTable(w, "Session Attributes", "sessionattributes");
            while (e.hasMoreElements()) {
                final String key = (String) e.nextElement();
                Object value = session.getAttribute(key);
                // The value stored under this one key is replaced by a placeholder string before
                // it is written.
                if (key.equals("ematrix.password")) {
                    value = "<SECRET>";
                }
                writeAttribute(w, i, key, value);
                i++;
            }
            w.endElement("table");
        }
    }

    private static void writeCookies(HtmlWriter w, final HttpServletRequest request) {
        // write out cookie details
        final Cookie[] cookies = request.getCookies();
        // getCookies returns null when the request carries no cookies, so both null and an empty
        // array skip the section.
        if (cookies != null && cookies.length > 0) {
            startTable(w, "Cookies in this Request", "cookies");
            for (int i = 0; i < cookies.length; i++) {
                writeRow(w, i, cookies[i].getName(), cookies[i].getValue());
            }
            w.endElement("table");
        }
    }

    private static void writeRequestHeaders(HtmlWriter w, final HttpServletRequest request) {
        // write out header details
        final Enumeration<?> e = request.getHeaderNames();
        // getHeader returns only one value for a name, so a header sent several times shows a
        // single value here.
        if (e.hasMoreElements()) {
            startTable(w, "Request Headers", "requestheaders");
            int i = 0;
            while (e.hasMoreElements()) {
                final String key = (String) e.nextElement();
                writeRow(w, i, key, request.getHeader(key));
                i++;
            }
            w.endElement("table");
        }
    }

    private static void writeRequestParams(HtmlWriter w, final HttpServletRequest request) {
        // write out parameters
        Enumeration<?> e = RequestUtils.getParameterNames(request);
        if (e.hasMoreElements()) {
            startTable(w, "Request Parameters", "requestparams");
            int i = 0;
            while (e.hasMoreElements()) {
                final String key = (String) e.nextElement();
                final String[] values = RequestUtils.getParameterValues(request, key);
                // A name with null values writes no rows but still advances i, so the striping of
                // the next parameter flips.
                if (values != null) {
                    for (int j = 0; j < values.length; j++) {
                        // All rows of one parameter share the class taken from i, which only
                        // advances per parameter. For a parameter with values x and y, both rows
                        // get the same class. The first row carries the name cell with rowspan 2
                        // plus x, and the second row holds just y.
                        w.startElement("tr").addAttribute("class", classfor(i));
                        // add key only once
                        if (j == 0) {
                            w.startElement("td");
                            // rowspan is only added for multiple values, letting the single name
                            // cell span every value row of that parameter.
                            if (values.length > 1) {
                                w.addAttribute("rowspan", values.length);
                            }
                            w.addText(key);
                            w.endElement("td");
                        }
                        w.startElement("td").addText(values[j]).endElement("td");
                        w.endElement("tr");
                    }
                }
                i++;
            }
            w.endElement("table");
        }
    }

    private static void writeRequestDetails(final HtmlWriter w, PageContext pageContext,
            final HttpServletRequest request) {
        w.startElement("h1");
        w.addText("Request Details");
        w.endElement("h1");
        // The details table has no title, so startTable writes neither the rule nor an h2 here.
        startTable(w, null, "requestdetails");
        int i = 0;

        // write out other core values
        if (pageContext != null) {
            writeRow(w, i++, "Server Info", pageContext.getServletContext().getServerInfo());
            writeRow(w, i++, "Servlet Name", pageContext.getServletConfig().getServletName());
        }
        writeRow(w, i++, "Protocol: ", request.getProtocol());
        writeRow(w, i++, "Scheme: ", request.getScheme());
        writeRow(w, i++, "Server Name", request.getServerName());
        writeRow(w, i++, "Server Port", Integer.toString(request.getServerPort()));
        writeRow(w, i++, "Remote Addr", request.getRemoteAddr());
        writeRow(w, i++, "Remote Host", request.getRemoteHost());
        writeRow(w, i++, "Character Encoding", request.getCharacterEncoding());
        writeRow(w, i++, "Content Length", Integer.toString(request.getContentLength()));
        writeRow(w, i++, "Content Type", request.getContentType());
        writeRow(w, i++, "Locale", request.getLocale());
        writeRow(w, i++, "Request Is Secure: ", request.isSecure() ? "Yes" : "No");
        writeRow(w, i++, "Auth Type", request.getAuthType());
        writeRow(w, i++, "HTTP Method", request.getMethod());
        writeRow(w, i++, "Remote User", request.getRemoteUser());
        writeRow(w, i++, "Request URI", request.getRequestURI());
        writeRow(w, i++, "Context Path", request.getContextPath());
        writeRow(w, i++, "Servlet Path", request.getServletPath());
        writeRow(w, i++, "Path Info", request.getPathInfo());
        writeRow(w, i++, "Path Trans", request.getPathTranslated());
        writeRow(w, i++, "Query String", request.getQueryString());
        w.endElement("table");
    }

    private static void writeRequestAttributes(HtmlWriter w, final HttpServletRequest request) {
        // write out attributes
        final Enumeration<?> e = request.getAttributeNames();
        // Each request attribute goes through writeAttribute, which adds a third column with the
        // value's class name.
        if (e.hasMoreElements()) {
            startTable(w, "Attributes in Request Scope", "requestattributes");
            int i = 0;
            while (e.hasMoreElements()) {
                final String key = (String) e.nextElement();
                writeAttribute(w, i, key, request.getAttribute(key));
                i++;
            }
            w.endElement("table");
        }
    }

    /**
     * Opens a table element without closing it; the caller adds rows and then ends the table. A
     * non-null title first writes a horizontal rule and an h2 heading.
     */
    private static void startTable(HtmlWriter w, final String title, final String id) {
        if (title != null) {
            w.startElement("hr").addAttribute("noshade").addAttribute("size", 1).finish();
            w.startElement("h2");
            w.addText(title);
            w.endElement("h2");
        }
        w
                .startElement("table")
                .addAttribute("id", id)
                .addAttribute("cellpadding", 2)
                .addAttribute("cellspacing", 0)
                .addAttribute("border", 1)
                .addAttribute("width", "100%");
    }

    /**
     * Writes a two-cell row of name and value, with the row class picked from i and a null value
     * shown as the text <null>.
     */
    private static void writeRow(HtmlWriter w, final int i, final String name, final Object value) {
        w.startElement("tr").addAttribute("class", classfor(i));
        w.startElement("td").addText(name).endElement("td");
        w.startElement("td").addText((value != null ? value.toString() : "<null>"))
                .endElement("td");
        w.endElement("tr");
    }

    /**
     * Writes a three-cell row: the name, the value rendered by writeAttributeValue, and the
     * value's class name. Passing -1 as i leaves the row without a class attribute.
     */
    private static void writeAttribute(HtmlWriter w, int i, final String key, final Object value) {
        // write out data
        w.startElement("tr");
        if (i != -1) {
            w.addAttribute("class", classfor(i));
        }
        // write the name
        w.startElement("td").addText(key).endElement("td");

        // write the value
        w.startElement("td");
        writeAttributeValue(w, value);
        w.endElement("td");

        // write type
        w.startElement("td").addText(value.getClass().getName());

        // write end
        w.endElement("td").endElement("tr");
    }

    /**
     * Renders a value recursively. Maps are shown entry by entry and lists element by element,
     * each item separated by a br element. Map entries appear as key=value, and anything else
     * through toString.
     */
    private static void writeAttributeValue(HtmlWriter w, final Object value) {
        if (value == null) {
            w.addText("<null>");
            return;
        }
        if (value instanceof Map) {
            final Iterator<?> itr = ((Map) value).entrySet().iterator();
            while (itr.hasNext()) {
                final Object v = itr.next();
                writeAttributeValue(w, v);
                if (itr.hasNext()) {
                    w.startElement("br");
                }
            }
        }
        else if (value instanceof Map.Entry) {
            final Map.Entry<?, ?> e = (Map.Entry) value;
            w.addText(e.getKey().toString()).addText("=");
            writeAttributeValue(w, e.getValue());
        }
        else if (value instanceof List) {
            final Iterator<?> itr = ((List) value).iterator();
            while (itr.hasNext()) {
                final Object v = itr.next();
                writeAttributeValue(w, v);
                if (itr.hasNext()) {
                    w.startElement("br");
                }
            }
        }
        else {
            w.addText(value.toString());
        }
    }

    /**
     * Chooses the row class from the parity of i: 0 gives even, and 3 gives odd.
     */
    private static String classfor(final int i) {
        return (i % 2 == 0 ? "even" : "odd");
    }
}
