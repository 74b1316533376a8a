/*
 * Drives a DialogPageRenderer through three phases of one page. doStartTag builds a render context
 * from the page context and calls doStart. A nested ContentTag calls doContent from its own
 * doStartTag. doEndTag calls doEnd. The renderer is created lazily, and every attribute setter
 * forwards to it, so attributes set before doStartTag end up in the renderer that does the
 * rendering. doFinally and release drop both the context and the renderer, so the next use of the
 * instance starts from the renderer's defaults. The tag also gives nested tags the page's
 * HtmlWriter and acts as their menu bar container.
 */
package com.lantato.tvc.core.gui.dialog.taglib;

import com.lantato.tvc.core.gui.dialog.DialogPageRenderContext;
import com.lantato.tvc.core.gui.dialog.DialogPageRenderContextImpl;
import com.lantato.tvc.core.gui.dialog.DialogPageRenderer;
import com.lantato.tvc.core.gui.menubar.taglib.MenuBarContainer;
import com.lantato.tvc.core.gui.resource.JavaScriptRef;
import com.lantato.tvc.core.gui.resource.ResourceUtils;
import com.lantato.tvc.core.gui.resource.ThemeArtifact;
import com.lantato.tvc.core.html.HtmlProvider;
import com.lantato.tvc.core.html.io.HtmlWriter;
import com.lantato.tvc.core.taglib.HtmlWriterProviderTag;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;
import javax.servlet.jsp.tagext.TryCatchFinally;

/**
 * Tag that renders a dialog page. The rendering itself is delegated to a
 * {@link DialogPageRenderer}; nested tags provide the menu bar, head
 * resources and the content of the page.
 *
 */
public class PageTag extends TagSupport implements MenuBarContainer, 
            HtmlWriterProviderTag, TryCatchFinally {
    
    private static final long serialVersionUID = 1L;
    
    /**
     * Holds the page settings, the four buttons and the menu content; it is null after reset until
     * getRenderer is next called.
     */
    private DialogPageRenderer renderer;
    /**
     * Set only from doStartTag until doFinally or release; getHtmlWriter returns null outside that
     * span.
     */
    private DialogPageRenderContext ctx;
    
    /**
     * Calls reset so a new instance starts with no renderer and no context.
     */
    public PageTag() {
        super();
        reset();
    }
    
    /**
     * Creates the renderer on first use, so whichever comes first, an attribute setter or
     * doStartTag, creates the instance that the rest of the page uses.
     */
    protected DialogPageRenderer getRenderer() {
        if (renderer == null) {
            renderer = new DialogPageRenderer();
        }
        return renderer;
    }
    
    public int doStartTag() throws JspException {
        
        // A new context is built for each page rendering from the current page context.
        ctx = new DialogPageRenderContextImpl(pageContext);
        
        try {
            // EVAL_BODY_INCLUDE makes nested tags write straight into the page between doStart and
            // doEnd. IOExceptions are wrapped in JspException here and in the other phases.
            getRenderer().doStart(ctx);
            return EVAL_BODY_INCLUDE;
        } catch (IOException e) {
            throw new JspException(e);
        }

    }
    
    /**
     * Relies on the context set by doStartTag, so it is only meaningful between doStartTag and
     * doEndTag.
     */
    public void doContent() throws JspException {
        try {
            getRenderer().doContent(ctx);
        } catch (IOException e) {
            throw new JspException(e);
        }
    }
    
    /**
     * Finishes the page with the same context and renderer used by doStart and doContent.
     */
    public int doEndTag() throws JspException {
        try {
            getRenderer().doEnd(ctx);
            return EVAL_PAGE;
        } catch (IOException e) {
            throw new JspException(e);
        }
    }

    /**
     * Rethrows unchanged so the container sees the original error; doFinally still runs and resets
     * the state.
     */
    public void doCatch(Throwable t) throws Throwable {
        throw t;
    }
    
    /**
     * The container calls this after doEndTag or after an exception. Resetting here keeps button
     * labels, headers or menu content from carrying into a later reuse of this handler.
     */
    public void doFinally() {
        reset();
    }
    
    /**
     * Also clears the per-page state when the container releases the handler.
     */
    public void release() {
        super.release();
        reset();
    }
    
    private void reset() {
        this.ctx = null;
        this.renderer = null;
    }

    // ------------------------------------------------------------------------
    // Some convenience methods that allows easy subclassing with
    // simple methods

    /**
     * @return current instance of {@link HtmlWriter}
     */
    public HtmlWriter getHtmlWriter() {
        // Returns null when no page is being rendered.
        return ctx != null ? ctx.getHtmlWriter() : null;
    }
    
    /**
     * @param menuContent provider that will be rendered in the menu bar area
     */
    public void setMenuContent(HtmlProvider menuContent) {
        // MenuContentTag passes its menu bar divs here; getMenuBarCodeWriter passes null.
        getRenderer().setMenuContent(menuContent);
    }
    
    /**
     * Add javascript to page
     * @param src Resource src
     */
    protected void addScript(String src) {
        // Forwards to the renderer so that subclasses can add scripts without nested tags.
        getRenderer().addJavaScript(src);
    }
    
    /**
     * Add stylesheet to page
     * @param src Resource src
     */
    protected void addStylesheet(String src) {
        // Same as addScript, but for style sheets.
        getRenderer().addStyleSheet(src);
    }
    

    /**
     * Each button accessor reads or writes a button object owned by the renderer. Because
     * getRenderer may create a fresh renderer after reset, values set in one page use do not
     * survive into the next.
     */
    public String getCancelAction() {
        return getRenderer().getCancelButton().getAction();
    }

    public void setCancelAction(String cancelAction) {
        getRenderer().getCancelButton().setAction(cancelAction);
    }

    public String getCancelButtonImgSrc() {
        return getRenderer().getCancelButton().getImgSrc();
    }

    public void setCancelButtonImgSrc(String cancelButtonImgSrc) {
        getRenderer().getCancelButton().setImgSrc(cancelButtonImgSrc);
    }

    public String getCancelLabel() {
        return getRenderer().getCancelButton().getLabel();
    }

    public void setCancelLabel(String cancelLabel) {
        getRenderer().getCancelButton().setLabel(cancelLabel);
    }

    public boolean isCancelEnabled() {
        return getRenderer().getCancelButton().isEnabled();
    }

    public void setCancelEnabled(boolean cancelEnabled) {
        getRenderer().getCancelButton().setEnabled(cancelEnabled);
    }

    public String getApplyAction() {
        return getRenderer().getApplyButton().getAction();
    }

    public void setApplyAction(String action) {
        getRenderer().getApplyButton().setAction(action);
    }

    public String getApplyButtonImgSrc() {
        return getRenderer().getApplyButton().getImgSrc();
    }

    public void setApplyButtonImgSrc(String imgSrc) {
        getRenderer().getApplyButton().setImgSrc(imgSrc);
    }

    public String getApplyLabel() {
        return getRenderer().getApplyButton().getLabel();
    }

    public void setApplyLabel(String label) {
        getRenderer().getApplyButton().setLabel(label);
    }

    public boolean isApplyEnabled() {
        return getRenderer().getApplyButton().isEnabled();
    }

    public void setApplyEnabled(boolean enabled) {
        getRenderer().getApplyButton().setEnabled(enabled);
    }

    /**
     * The "continue" attributes map onto the renderer's done button.
     */
    public String getContinueAction() {
        return getRenderer().getDoneButton().getAction();
    }

    public void setContinueAction(String continueAction) {
        getRenderer().getDoneButton().setAction(continueAction);
    }

    public String getContinueButtonImgSrc() {
        return getRenderer().getDoneButton().getImgSrc();
    }

    public void setContinueButtonImgSrc(String continueButtonImgSrc) {
        getRenderer().getDoneButton().setImgSrc(continueButtonImgSrc);
    }

    public boolean isContinueEnabled() {
        return getRenderer().getDoneButton().isEnabled();
    }

    public void setContinueEnabled(boolean continueEnabled) {
        getRenderer().getDoneButton().setEnabled(continueEnabled);
    }

    public String getContinueLabel() {
        return getRenderer().getDoneButton().getLabel();
    }

    public void setContinueLabel(String continueLabel) {
        getRenderer().getDoneButton().setLabel(continueLabel);
    }

    public String getPreviousAction() {
        return getRenderer().getPreviousButton().getAction();
    }

    public void setPreviousAction(String previousAction) {
        getRenderer().getPreviousButton().setAction(previousAction);
    }

    public String getPreviousButtonImgSrc() {
        return getRenderer().getPreviousButton().getImgSrc();
    }

    public void setPreviousButtonImgSrc(String previousButtonImgSrc) {
        getRenderer().getPreviousButton().setImgSrc(previousButtonImgSrc);
    }

    public boolean isPreviousEnabled() {
        return getRenderer().getPreviousButton().isEnabled();
    }

    public void setPreviousEnabled(boolean previousEnabled) {
        getRenderer().getPreviousButton().setEnabled(previousEnabled);
    }

    public String getPreviousLabel() {
        return getRenderer().getPreviousButton().getLabel();
    }

    public void setPreviousLabel(String previousLabel) {
        getRenderer().getPreviousButton().setLabel(previousLabel);
    }

    /**
     * noCache, noPopup, headers, window title and doc type are stored only on the renderer; this
     * tag keeps no copy.
     */
    public boolean isNoCache() {
        return getRenderer().isNoCache();
    }

    public void setNoCache(boolean noCache) {
        getRenderer().setNoCache(noCache);
    }
    
    public boolean isNoPopup() {
        return getRenderer().isNoPopup();
    }

    public void setNoPopup(boolean noPopup) {
        getRenderer().setNoPopup(noPopup);
    }

    public String getPageHeader() {
        return getRenderer().getPageHeader();
    }

    public void setPageHeader(String pageHeader) {
        getRenderer().setPageHeader(pageHeader);
    }

    /**
     * The attribute name "pageSubheader" maps onto the renderer's getPageSubHeader and
     * setPageSubHeader.
     */
    public String getPageSubheader() {
        return getRenderer().getPageSubHeader();
    }

    public void setPageSubheader(String pageSubheader) {
        getRenderer().setPageSubHeader(pageSubheader);
    }

    public String getWindowTitle() {
        return getRenderer().getWindowTitle();
    }

    public void setWindowTitle(String windowTitle) {
        getRenderer().setWindowTitle(windowTitle);
    }
    
    public String getDocType() {
        return getRenderer().getDocType();
    }

    public void setDocType(String docType) {
        getRenderer().setDocType(docType);
    }
    
    /**
     * Implementation of the {@link MenuBarContainer} interface.
     */
    public String getTargetElement() {
        // Answers from the renderer; the menu bar code uses it as its target element.
        return getRenderer().getTargetElement();
    }

    /**
     * Implementation of the {@link MenuBarContainer} interface.
     */
    public String getTargetFrame() {
        return getRenderer().getTargetFrame();
    }

    /**
     * Implementation of the {@link MenuBarContainer} interface.
     */
    public HtmlWriter getMenuBarCodeWriter() {
        // The menu bar scripts and theme are written here, since doStart has written the head's
        // resources already, and the menu content is set to null so the menu bar code written here
        // takes the place of any content set before.
        ResourceUtils.renderResources((HttpServletRequest) pageContext.getRequest(), getHtmlWriter(),
            new JavaScriptRef("../tvc/core/scripts/tvcMenubar.js"), new ThemeArtifact("core-menubar"));
        setMenuContent(null);
        // Returns the same writer that received the resources; this is null when called outside a
        // page rendering.
        return getHtmlWriter();
    }
    
}
