/*
 * Base class for tags that write one script or style element into the page's HtmlWriter. A
 * non-empty href makes the tag reference an external resource: start receives the URL resolved by
 * ResourceUtils.getURL, and the body is skipped. Without an href, start receives null and the body
 * is included as inline content. end is called in both cases, and subclasses implement only start
 * and end. The start and end tag methods are final, so this href logic holds for every subclass.
 */
package com.lantato.tvc.core.gui.dialog.taglib;

import com.lantato.tvc.core.gui.resource.ResourceUtils;
import com.lantato.tvc.core.html.io.HtmlWriter;
import com.lantato.tvc.core.taglib.UseHtmlWriterTag;
import com.lantato.tvc.core.util.StringUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;

/**
 * Use this tag if you have to add resources (style sheets, javascripts) within
 * the head content of a page.
 * 
 */
public abstract class ResourceTag extends UseHtmlWriterTag {

    private static final long serialVersionUID = 1L;
    
    /**
     * Null or empty means the tag's body supplies the resource inline.
     */
    private String href;
    private boolean makeHrefAbsolute;
    private boolean createCacheFriendlyUrl;
    
    /**
     * reset sets the defaults, including the cache-friendly flag taken from ResourceUtils.
     */
    public ResourceTag() {
        super();
        reset();
    }
    
    public String getHref() {
        return href;
    }
    
    public void setHref(String href) {
        this.href = href;
    }

    public boolean getMakeHrefAbsolute() {
        return makeHrefAbsolute;
    }

    public void setMakeHrefAbsolute(boolean makeAbsolute) {
        this.makeHrefAbsolute = makeAbsolute;
    }

    public boolean isCreateCacheFriendlyUrl() {
        return createCacheFriendlyUrl;
    }

    public void setCreateCacheFriendlyUrl(boolean createCacheFriendlyUrl) {
        this.createCacheFriendlyUrl = createCacheFriendlyUrl;
    }

    /**
     * For example, href "" turns into null, so the tag calls start(w, null) and includes the body;
     * href "/a.js" is resolved to a URL, and the body is skipped.
     */
    public final int doStartTag() throws JspException {
        String url = StringUtils.nullIfEmpty(getHref());
        if (url == null) {
            start(getHtmlWriter(), null);
            return EVAL_BODY_INCLUDE;
        } else {
            start(getHtmlWriter(),
                    ResourceUtils.getURL((HttpServletRequest) pageContext
                            .getRequest(), url));
            return SKIP_BODY;
        }
    }
    
    public final int doEndTag() throws JspException {
        // The flag passed to end is true when href is null, empty or only whitespace, which tells
        // a subclass that inline content was written.
        end(getHtmlWriter(), StringUtils.isOnlyWhitespaceOrEmpty(getHref()));
        return EVAL_PAGE;
    }

    protected abstract void start(HtmlWriter w, String url);
    
    protected abstract void end(HtmlWriter w, boolean hasEmbeddedContent);
    
    /**
     * Protected so that subclasses can add their own fields; useCacheFriendlyURLs is read each
     * time this runs.
     */
    protected void reset() {
        this.href = null;
        this.makeHrefAbsolute = false;
        this.createCacheFriendlyUrl = ResourceUtils.useCacheFriendlyURLs;
    }
    
}
