/*
 * Adds CORS response headers for requests whose Origin header is in a configured allow list, and
 * answers CORS preflight requests itself. init reads two init parameters once, and doFilter uses
 * them on each request, building the allowed-headers value through getAccessControlAllowHeaders.
 * Requests from an origin not in the list, or with no Origin header, continue down the chain
 * without CORS headers.
 */
package com.lantato.tvc.core.util.http;

import com.lantato.tvc.core.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CORSFilter implements Filter {
    /**
     * Raw value of the Access-Control-Allow-Headers init parameter, possibly null; it is added as
     * a single entry to the allowed-headers list.
     */
    private String accessControlHeaders;
    /** The origins, listed in the init parameter Access-Control-Allow-Origin, that may call with the user's credentials; none by default. */
    private Collection<String> allowedOrigins;
    
    public CORSFilter() {
        super();
    }
    
    @Override
    public void init(final FilterConfig cfg) throws ServletException {
        this.accessControlHeaders = cfg.getInitParameter("Access-Control-Allow-Headers");
        // A missing parameter becomes an empty string before splitting on ", ". Arrays.asList
        // gives a fixed-size list, which is only read from here on.
        this.allowedOrigins = Arrays.asList(StringUtils.split(StringUtils.emptyIfNull(cfg.getInitParameter("Access-Control-Allow-Origin")), ", "));
    }
    
    @Override
    public void destroy() {
    }
    
    @Override
    public void doFilter(final ServletRequest req, final ServletResponse resp, final FilterChain fc)
            throws IOException, ServletException {
        
        if (!(req instanceof HttpServletRequest && resp instanceof HttpServletResponse)) {
            return;
        }
        final HttpServletRequest hreq = (HttpServletRequest) req;
        final HttpServletResponse hresp = (HttpServletResponse) resp;
        
        final String origin = hreq.getHeader("Origin");
        // Exact, case-sensitive string match. The origin is echoed back instead of "*" because
        // browsers reject a wildcard when credentials are allowed.
        if (origin != null && this.allowedOrigins.contains(origin)) {
            hresp.addHeader("Access-Control-Allow-Origin", origin);
            hresp.addHeader("Access-Control-Allow-Credentials", "true");
            hresp.addHeader("Access-Control-Allow-Methods", "POST,GET,OPTIONS");
            hresp.addHeader("Access-Control-Allow-Headers",
                    StringUtils.concat(getAccessControlAllowHeaders(hreq), ","));
            // A preflight, meaning an OPTIONS request carrying a non-empty
            // Access-Control-Request-Method, gets an empty 200 and stops here. A plain OPTIONS
            // request still reaches the chain.
            if ("OPTIONS".equals(hreq.getMethod())) {
                final String acrm = hreq.getHeader("Access-Control-Request-Method");
                if (acrm != null && !acrm.isEmpty()) {
                    hresp.setStatus(HttpServletResponse.SC_OK);
                    hresp.setContentLength(0);
                    return;
                }
            }
        }
        // lastly, continue the filter chain
        fc.doFilter(hreq, hresp);
    }
    
    /**
     * Entries come in a fixed order: x-MxEncoding, then the configured value, then each non-blank
     * requested header value, with duplicates kept. For example, config "X-A" and a request header
     * "X-B" give x-MxEncoding, X-A, X-B.
     */
    protected Collection<String> getAccessControlAllowHeaders(final HttpServletRequest hreq) {
        final Collection<String> allowed = new ArrayList<String>();
        allowed.add("x-MxEncoding");
        if (StringUtils.isNotBlank(this.accessControlHeaders)) {
            allowed.add(this.accessControlHeaders);
        }
        final Enumeration<String> headers = hreq.getHeaders("Access-Control-Request-Headers");
        while (headers.hasMoreElements()) {
            final String header = headers.nextElement();
            if (StringUtils.isNotBlank(header)) {
                allowed.add(header);
            }
        }
        return allowed;
    }
}
