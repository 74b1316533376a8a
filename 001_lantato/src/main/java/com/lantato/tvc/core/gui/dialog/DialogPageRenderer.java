package com.lantato.tvc.core.gui.dialog;

import com.lantato.tvc.core.db.aef.AEFUnavailableException;
import com.lantato.tvc.core.db.aef.AEFUtils;
import com.lantato.tvc.core.gui.resource.JavaScriptRef;
import com.lantato.tvc.core.gui.resource.Resource;
import com.lantato.tvc.core.gui.resource.ResourceUtils;
import com.lantato.tvc.core.gui.resource.StyleSheet;
import com.lantato.tvc.core.gui.resource.StyleSheetRef;
import com.lantato.tvc.core.gui.resource.ThemeArtifact;
import com.lantato.tvc.core.gui.theme.Image;
import com.lantato.tvc.core.gui.theme.ThemeManager;
import com.lantato.tvc.core.html.HtmlProvider;
import com.lantato.tvc.core.html.io.HtmlWriter;
import com.lantato.tvc.core.util.MessageUtils;
import com.lantato.tvc.core.util.RequestUtils;
import com.lantato.tvc.core.util.ResponseUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.UserAgentDetector;
import com.lantato.tvc.log4j.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Renders a complete dialog page: head, header with title and progress image, a content area, and
 * a footer with buttons. Subclasses fill the content area by overriding renderPageContent.
 */
public class DialogPageRenderer
{
  /**
   * A footer button. A disabled button is still written out, but hidden with display:none, so
   * client script can show it later by the id.
   */
  public static class Button
  {
    private final String id;
    private boolean enabled;
    private String label;
    private String imgSrc;
    private String action;
    public Button(boolean enabled, String id, String imgSrc, String label, String action)
    {
      this.enabled = enabled;
      this.id      = id;
      this.label   = label;
      this.imgSrc  = imgSrc;
      this.action  = action;
    }
    public String getId()
    {
      return id;
    }
    public boolean isEnabled()
    {
      return enabled;
    }
    public void setEnabled(boolean enabled)
    {
      this.enabled = enabled;
    }
    public String getAction()
    {
      return action;
    }
    public void setAction(String action)
    {
      this.action = action;
    }
    public String getLabel()
    {
      return label;
    }
    public void setLabel(String label)
    {
      this.label = label;
    }
    public String getImgSrc()
    {
      return imgSrc;
    }
    public void setImgSrc(String imgSrc)
    {
      this.imgSrc = imgSrc;
    }
  }
  
  private static final Logger logger = Logger.getLogger(DialogPageRenderer.class);

  /**
   * Only for IE up to version 10; the mozilla theme below is written for every browser, after the
   * IE one.
   */
  protected static final Resource[] IE_DIALOG_THEMES = new Resource[] {
    new ThemeArtifact("dialog-page-ie"),
  };
  protected static final Resource[] NON_IE_DIALOG_THEMES = new Resource[] {
    new ThemeArtifact("dialog-page-mozilla"),
  };
  protected static final Resource[] DEFAULT_DIALOG_THEMES = new Resource[] {
    new ThemeArtifact(new String[] {"tvc-form", "tvc-ui-default"}),
  };
  protected static final Resource[] DEFAULT_DIALOG_SCRIPTS = new Resource[] {
    new JavaScriptRef("/tvc/core/scripts/tvcCommonScript.js"),
    new JavaScriptRef("/tvc/core/scripts/tvcDialogPage.js"),
  };
  
  private String docType;                                           // The doc type, defaults to <!DOCTYPE html> if not set
  private final List<Resource> resources = new ArrayList<Resource>();
                                                                    // references to client-side scripts
  private boolean showMenu;                                         // indicates if menu bar should be shown
  private HtmlProvider menuContent;                                 // menu content, if menubar is to be shown
  private boolean noCache = true;
  private boolean noPopup = false;
  private String windowTitle;                                       // the messageID for the page title in the browser
  private String pageHeader;                                        // a key to the raw title in the page
  private String pageSubHeader;                                     // a key to the sub title in the page
  private final Button applyButton;
  private final Button previousButton;
  private final Button nextButton;
  private final Button doneButton;
  private final Button cancelButton;
  private final Button closeButton;

  /**
   * Bit flags for the render phases. Each phase checks the flag of the one before it and runs it
   * first if needed.
   */
  private int status = 0;
  private static final int STATUS_STARTED = 1;
  private static final int STATUS_CONTENT = 2;
  private static final int STATUS_ENDED = 4;
  
  /**
   * The images are looked up in the current theme while the constructor runs, so a renderer built
   * before a theme change keeps the old image paths. Only done and cancel start out enabled.
   */
  public DialogPageRenderer()
  {
    applyButton = new Button(false, ".tvc.btn.apply",
        DialogUtils.getApplyImage().getSrc(),
        "tvc.core.dialog.button.apply",
        "javascript:apply();");
    previousButton = new Button(false, ".tvc.btn.previous",
        DialogUtils.getPreviousImage().getSrc(),
        "tvc.core.dialog.button.prev",
        "javascript:previous();");
    nextButton = new Button(false, ".tvc.btn.next",
        DialogUtils.getNextImage().getSrc(),
        "tvc.core.dialog.button.next",
        "javascript:next();");
    closeButton = new Button(false, ".tvc.btn.close",
        DialogUtils.getCloseImage().getSrc(),
        "tvc.core.dialog.button.close",
        "javascript:top.close();");
    doneButton = new Button(true, ".tvc.btn.continue",
        DialogUtils.getDoneImage().getSrc(),
        "tvc.core.dialog.button.done",
        "javascript:if(submitForm){submitForm();}else{next();}");
    cancelButton = new Button(true, ".tvc.btn.cancel",
        DialogUtils.getCancelImage().getSrc(),
        "tvc.core.dialog.button.cancel",
        "javascript:top.close();");
  }

  /**
   * Returns a copy of the list; changing the array does not change the resources that get
   * rendered.
   */
  public Resource[] getResources()
  {
    return resources.toArray(new Resource[resources.size()]);
  }
  
  /**
   * Adds a resource to the head section of the resulting page
   * @param r
   */
  public void addResource(Resource r)
  {
    if (r != null) {
      resources.add(r);
    }
  }
  
  /**
   * Adds a style sheet to the head section of the resulting page.
   * @param src The src attribute to the style sheet.  
   */
  public void addStyleSheet(String src)
  {
    if (!StringUtils.isOnlyWhitespaceOrEmpty(src)) {
      addResource(new StyleSheetRef(src));
    }
  }
  
  /**
   * Adds a javascript to the head section of resulting page, this should be
   * done before any other javascript is executed.
   * @param src
   */
  public void addJavaScript(String src)
  {
    if (!StringUtils.isOnlyWhitespaceOrEmpty(src)) {
      addResource(new JavaScriptRef(src));
    }
  }
  
  /**
   * Sets the doctype for the resulting page.
   * @param docType The first line of the resulting page.
   */
  public void setDocType(String docType)
  {
    this.docType = docType;
  }
  
  public void setShowMenu(boolean showMenu)
  {
    this.showMenu = showMenu;
  }
  
  /**
   * Takes effect only once. If showMenu is already true, whether from an earlier call or from
   * setShowMenu(true), the content is ignored and an error is logged.
   */
  public void setMenuContent(HtmlProvider menuContent)
  {
    if (showMenu) {
      logger.error("Menu content has already been set");
    }
    else {
      this.menuContent = menuContent;
      showMenu = true;
    }
  }
  
  public void setNoCache(boolean noCache)
  {
    this.noCache = noCache;
  }
  
  public void setNoPopup(boolean noPopup)
  {
    this.noPopup = noPopup;
  }
  
  /**
   * Sets the window title of the dialog.
   * @param windowTitle
   */
  public void setWindowTitle(String windowTitle)
  {
    this.windowTitle = windowTitle;
  }
  
  /**
   * Sets the page title of the dialog.
   * @param pageHeader
   */
  public void setPageHeader(String pageHeader)
  {
    this.pageHeader = pageHeader;
  }
  
  public void setPageSubHeader(String pageSubHeader)
  {
    this.pageSubHeader = pageSubHeader;
  }
  
  public String getDocType()
  {
    return docType;
  }
  
  public boolean isShowMenu()
  {
    return showMenu;
  }
  
  public HtmlProvider getMenuContent()
  {
    return menuContent;
  }
  
  public boolean isNoCache()
  {
    return noCache;
  }
  
  public boolean isNoPopup()
  {
    return noPopup;
  }
  
  public String getWindowTitle()
  {
    return windowTitle;
  }
  
  public String getPageHeader()
  {
    return pageHeader;
  }
  
  public String getPageSubHeader()
  {
    return pageSubHeader;
  }
  
  /**
   * Id of the div that wraps the menu content inside headerDiv.
   */
  public String getTargetElement()
  {
    return "menubarDiv";
  }
  
  public String getTargetFrame()
  {
    return null;
  }
  
  public Button getApplyButton()
  {
    return applyButton;
  }
  
  public Button getPreviousButton()
  {
    return previousButton;
  }
  
  public Button getNextButton()
  {
    return nextButton;
  }
  
  public Button getDoneButton()
  {
    return doneButton;
  }
  
  public Button getCancelButton()
  {
    return cancelButton;
  }
  
  public Button getCloseButton()
  {
    return closeButton;
  }

  /**
   * Default implementation, triggers doStart, doContent and doEnd in correct order.  
   * @param ctx
   * @throws IOException
   */
  public void renderPage(DialogPageRenderContext ctx) throws IOException
  {
    doStart(ctx);
    doContent(ctx);
    doEnd(ctx);
  }
  
  /**
   * Triggered at the start of the page rendering, this will render the contents
   * of html>head. This method is overridable.
   * @param ctx
   * @throws IOException 
   */
  public void doStart(DialogPageRenderContext ctx) throws IOException
  {
    // The flag is set before the cache headers are changed. Cache headers are only applied if the
    // response has not been committed yet, so doStart must run before any content is flushed.
    status |= STATUS_STARTED;
    if (isNoCache()) {
      ResponseUtils.turnOffCache(ctx.getResponse());
    }

    HtmlWriter w = ctx.getHtmlWriter();
    String docType = getDocType();
    if (!StringUtils.isOnlyWhitespaceOrEmpty(docType)) {
      w.addDocType(docType);
    }
    else {
      w.addDocType("<!DOCTYPE html>");
    }
    //html and head are left open here; head is closed in doContent and html in doEnd.
    w.startElement("html")
     .startElement("head");
    renderHeadContent(ctx);
    // Flushes the open html and head tags so that doContent can append to them directly.
    w.finish();
  }
  
  /**
   * Triggered after the start when the page actually want's to render its content.
   * This closes head and renders the body up to and including the page content.
   * @param ctx
   * @throws IOException
   */
  public void doContent(DialogPageRenderContext ctx) throws IOException
  {
    // Lets a caller skip doStart. doContent runs it here first, so the output is never left
    // without html and head.
    if ((status & STATUS_STARTED) != STATUS_STARTED) {
      doStart(ctx);
    }
    status |= STATUS_CONTENT;
    HtmlWriter w = ctx.getHtmlWriter();
    w.endElement("head")
     .startElement("body");
    renderPageHeaderContent(ctx);
    
    w.startElement("div")
     .addAttribute("id", "contentDiv")
     .addAttribute("class", (isNoPopup() ? "content_nopopup" : "content"));
    
    w.startElement("div")
     .addAttribute("id", "contentInnerDiv");
    // The writer is flushed before renderPageContent, so a subclass that writes straight to the
    // response still comes after the two open content divs.
    w.finish();
    renderPageContent(ctx);
    w.finish();
  }
  
  /**
   * Triggered when the page wants to finish rendering itself, overriding this method 
   * should not be needed. Page should already have written all data
   * @param ctx
   * @throws IOException 
   */
  public void doEnd(DialogPageRenderContext ctx) throws IOException
  {
    // Without this check, calling doEnd alone would close divs that were never opened.
    if ((status & STATUS_CONTENT) != STATUS_CONTENT) {
      doContent(ctx);
    }
    status |= STATUS_ENDED;
    
    HtmlWriter w = ctx.getHtmlWriter();
    // Closes the two divs that doContent leaves open. Whatever the content writes in between has
    // to close every tag it opens.
    w.endElement("div") //contentInnerDiv
     .endElement("div"); //contentDiv
    renderPageFooter(ctx);
    w.endElement("body")
     .endElement("html");
    w.finish();
  }
  
  /**
   * Renders the content in <head>.
   * @param ctx
   */
  protected void renderHeadContent(DialogPageRenderContext ctx)
  {
    if (isBelowIE10(ctx)) {
      renderMetaIEEdge(ctx);
    }
    renderPageTitle(ctx);
    renderBaseTag(ctx);
    renderResources(ctx);
  }
  
  /**
   * The check is inclusive, so IE 10 counts as "below IE10" here as well.
   */
  protected boolean isBelowIE10(DialogPageRenderContext ctx)
  {
    UserAgentDetector uad = ctx.getUserAgentDetector();
    return uad.isMSIE() && uad.getBrowserVersion() <= 10.0D;    
  }
  
  /**
   * Override this method to add new default resources.
   * @param ctx
   */
  protected void renderDialogResources(DialogPageRenderContext ctx)
  {
    if (isBelowIE10(ctx)) {
      renderResources(ctx, IE_DIALOG_THEMES);
    }
    renderResources(ctx, NON_IE_DIALOG_THEMES);
    renderResources(ctx, DEFAULT_DIALOG_THEMES);
    renderResources(ctx, DEFAULT_DIALOG_SCRIPTS);
  }
  
  /**
   * Renders all page specific resources. Method starts by rendering automatic resources,
   * then it renders all resources added by the renderer and if it is in portals-mode
   * it also removes the header, and moves the content div to 0, 0
   * @param ctx
   */
  protected void renderResources(DialogPageRenderContext ctx)
  {
    // The built-in themes and scripts come first, so resources added through addResource can
    // override their styles.
    renderDialogResources(ctx);
    renderResources(ctx, getResources());
    if (ctx.isPortalMode()) {
      renderResource(ctx, new StyleSheet("#headerDiv {display:none;height: 0px ! important;}" +
                                         "#contentDiv {top: 0px ! important;}"));
    }
  }

  /**
   * Renders an HTTP meta header for "IE=edge".
   * @param ctx
   */
  private void renderMetaIEEdge(DialogPageRenderContext ctx)
  {
    HtmlWriter w = ctx.getHtmlWriter();
    // Page should never be shown in compatibility view.
    w.addText("<meta http-equiv=\"X-UA-Compatible\" content=\"IE=Edge\">", false);
  }
  
  /**
   * Renders resources.
   * @param ctx
   * @param resources
   */
  protected void renderResources(DialogPageRenderContext ctx, Resource... resources)
  {
    ResourceUtils.renderResources(ctx.getRequest(), ctx.getHtmlWriter(), resources);
  }
  
  /**
   * Renders resource.
   * @param ctx
   * @param r
   */
  protected void renderResource(DialogPageRenderContext ctx, Resource r)
  {
    ResourceUtils.renderResource(ctx.getRequest(), ctx.getHtmlWriter(), r);
  }
  
  /**
   * The base tag is needed for when the request URL itself point to a ressource beneath the folder
   * you want to reference, therefore a base path is inserted into the head tag.
   * @param ctx
   */  
  protected void renderBaseTag(DialogPageRenderContext ctx)
  {
    // Use the common URL first, otherwise the context URL followed by tvc/
    String baseHref;
    try {
      baseHref = AEFUtils.getCommonURL(ctx.getRequest());
      if (!baseHref.endsWith("/")) {
        baseHref = baseHref + "/";
      }
    } catch (AEFUnavailableException e) {
      // Fallback
      baseHref = RequestUtils.getContextURL(ctx.getRequest());
      if (!baseHref.endsWith("/")) {
        baseHref = baseHref + "/tvc/";
      }
      else {
        baseHref = baseHref + "tvc/";
      }
    }
    // The base element is not closed here; it relies on the writer ending it when the next element
    // starts.
    ctx.getHtmlWriter().startElement("base").addAttribute("href", baseHref);
  }
  
  protected void renderPageTitle(DialogPageRenderContext ctx)
  {
    // The window title key is used first and the page header key second. If neither resolves to a
    // message, no title element is written.
    String title = getMessage(ctx.getLocale(), windowTitle, null);
    if (title == null) {
      title = getMessage(ctx.getLocale(), pageHeader, null);
    }
    if (title != null) {
      ctx.getHtmlWriter().startElement("title").addText(title).endElement("title");
    }
  }
  
  /**
   * Renders headerDiv with the header table, containing the page title column
   * with the headers and sub-headers and a column with the progress image.
   * If the menu is to be shown, a div holding the menu content is rendered
   * below the table.
   * @param ctx
   */
  protected void renderPageHeaderContent(DialogPageRenderContext ctx)
  {
    HtmlWriter html = ctx.getHtmlWriter();
    html.startElement("div")
        .addAttribute("id", "headerDiv")
        .addAttribute("class", (isNoPopup() ? "header_nopopup" : "header"))
        .startElement("table")
        .addAttribute("id","pageHeaderTable")
        .addAttribute("border",0)
        .addAttribute("cellpadding",2);
    if (isShowMenu()) {
      html.addAttribute("class","topBorder");
    }
    else {
      html.addAttribute("class","topBorder bottomBorder");
    }
    html.startElement("tr")
        .startElement("td")
        .addAttribute("nowrap")
        .addAttribute("unselectable", true)
        .addAttribute("id","pageTitleCol");
    renderHeaders(ctx);
    html.endElement("td"); //pageTitleCol
    html.startElement("td")
        .addAttribute("align", "right");
    renderProgressImage(ctx);
    html.endElement("td") //td with image
        .endElement("tr") //tr for table
        .endElement("table"); //header table
    if (isShowMenu()) {
      html.startElement("div")
          .addAttribute("id", getTargetElement());
      renderMenuContent(ctx);
      html.endElement("div"); 
    }
    html.endElement("div"); //headerDiv
  }
  
  protected void renderMenuContent(DialogPageRenderContext ctx)
  {
    HtmlWriter writer = ctx.getHtmlWriter();
    HtmlProvider menuContent = getMenuContent();
    if (menuContent != null) {
      writer.addText(menuContent.getHtml(), false);
    }
  }
  
  protected void renderPageContent(DialogPageRenderContext ctx)
  {
    
  }
  
  protected void renderProgressImage(DialogPageRenderContext ctx)
  {
    // The fallback path starts with ../ so that it resolves against the tvc/ base href.
    renderImage(ctx, ThemeManager.current().getImage("dialog-progress-image", "../tvc/core/images/progress.gif", 34, 28));
  }

  protected void renderImage(DialogPageRenderContext ctx, Image image)
  {
    if (image != null) {
      HtmlWriter html = ctx.getHtmlWriter();
      html.startElement("img")
          .addAttribute("id", "progress")
          .addAttribute("src", getURL(ctx, image.getSrc()));
      // A width or height of -1 means unknown, and that attribute is left out.
      if (image.getWidth() != -1) {
        html.addAttribute("width", image.getWidth());
      }
      if (image.getHeight() != -1) {
        html.addAttribute("height", image.getHeight());
      }
    }
  }
  
  /**
   * Renders headers and sub-headers on the page.
   * @param ctx
   */
  protected void renderHeaders(DialogPageRenderContext ctx)
  {
    HtmlWriter html = ctx.getHtmlWriter();
    String header = getPageHeader(ctx);
    html.startElement("span")
        .addAttribute("id","pageHeader")
        .addAttribute("class","pageHeader");
    html.addText(header);
    html.endElement("span");
    String subHeader = getPageSubHeader(ctx);
    if (!StringUtils.isOnlyWhitespaceOrEmpty(subHeader)) {
      html.startElement("br");
      html.startElement("span")
          .addAttribute("id","pageSubTitle")
          .addAttribute("class","pageSubTitle");
      html.addText(subHeader);
      html.endElement("span");
    }
  }
  
  /**
   * Override this method if the content of the header is not taken
   * from a predefined property. 
   * @param ctx
   * @return
   */
  protected String getPageHeader(DialogPageRenderContext ctx)
  {
    // If the key has no message, the key itself is shown as the header.
    return getMessage(ctx.getLocale(), getPageHeader(), getPageHeader());
  }
  
  /**
   * Override this method if the content of the subheader is not taken
   * from a predefined property.
   * @param ctx
   * @return
   */
  protected String getPageSubHeader(DialogPageRenderContext ctx)
  {
    return getMessage(ctx.getLocale(), getPageSubHeader(), getPageSubHeader());    
  }

  /**
   * Renders footerDiv with a table holding the buttons, followed by
   * the progress div.
   * @param ctx
   */
  protected void renderPageFooter(DialogPageRenderContext ctx)
  {
    HtmlWriter html = ctx.getHtmlWriter();
    html.startElement("div")
        .addAttribute("id", "footerDiv")
        .addAttribute("class", (isNoPopup() ? "footer_nopopup" : "footer"));
    html.startElement("table")
        .addAttribute("id", "footerTable")
        .addAttribute("cellpadding", 0)
        .addAttribute("cellspacing", 0)
        .startElement("tr");
    renderButtons(ctx);
    html.endElement("tr");
    html.endElement("table");
    html.endElement("div");
    
    renderProgressDiv(ctx);
    html.finish();
  }
  
  protected void renderButtons(DialogPageRenderContext ctx)
  {
    renderApplyButton(ctx);
    renderPreviousButton(ctx);
    renderNextButton(ctx);
    renderContinueButton(ctx);
    renderCancelButton(ctx);
    renderCloseButton(ctx);
  }
  
  protected void renderApplyButton(DialogPageRenderContext ctx)
  {
    renderButton(ctx, getApplyButton());
  }
  
  protected void renderPreviousButton(DialogPageRenderContext ctx)
  {
    renderButton(ctx, getPreviousButton());
  }
  
  protected void renderNextButton(DialogPageRenderContext ctx)
  {
    renderButton(ctx, getNextButton());
  }
  
  protected void renderContinueButton(DialogPageRenderContext ctx)
  {
    renderButton(ctx, getDoneButton());
  }
  
  protected void renderCancelButton(DialogPageRenderContext ctx)
  {
    renderButton(ctx, getCancelButton());
  }
  
  protected void renderCloseButton(DialogPageRenderContext ctx)
  {
    renderButton(ctx, getCloseButton());
  }
  
  protected void renderButton(DialogPageRenderContext ctx, Button button)
  {
    HtmlWriter w = ctx.getHtmlWriter();
    w.startElement("td")
     .addAttribute("id", button.getId() + ".img");
    if (!button.isEnabled()) {
      w.addAttribute("style", "display:none;");
    }
    String src = button.getImgSrc();
    // A "theme:" prefix (6 characters) names a theme image. If the theme has no such image, the
    // raw "theme:..." string is written as the src.
    if (src != null && src.startsWith("theme:")) {
      //Do theme lookup
      Image img = ThemeManager.current().getImage(src.substring(6));
      if (img != null) {
        src = img.getURL(ctx.getRequest());
      }
    }
    else {
      src = getURL(ctx, src);
    }
    // The img element is not closed explicitly; endElement("a") is expected to close it.
    w.startElement("a")
     .addAttribute("href", button.getAction())
     .startElement("img")
     .addAttribute("src", src)
     .addAttribute("border",0)
     .endElement("a")
     .endElement("td");
    w.startElement("td")
     .addAttribute("id", button.getId() + ".a");
    if (!button.isEnabled()) {
      w.addAttribute("style", "display:none;");
    }
    w.startElement("a")
     .addAttribute("href", button.getAction())
     .addText(getMessage(ctx.getLocale(), button.getLabel(), button.getLabel()))
     .endElement("a")
     .endElement("td");
  }
  
  protected void renderProgressDiv(DialogPageRenderContext ctx)
  {
    HtmlWriter w = ctx.getHtmlWriter();
    w.startElement("div")
     .addAttribute("id", "tvcProgressDiv")
     .startElement("table")
     .addAttribute("border", 0)
     .addAttribute("cellpadding", 0)
     .addAttribute("cellspacing", 0)
     .addAttribute("width", "100%")
     .addAttribute("height", "100%")
     .startElement("tbody")
       .startElement("tr")
         .startElement("td")
       .addAttribute("align", "center")
       .addAttribute("valign", "middle")
       .startElement("table")
         .addAttribute("border", 0)
         .addAttribute("cellpadding", 1)
         .addAttribute("cellspacing", 0)
         .startElement("tbody")
           .startElement("tr")
             .startElement("td")
               .startElement("img")
                 .addAttribute("width", 16)
                 .addAttribute("height", 16)
                 .addAttribute("src", getURL(ctx, "../tvc/core/images/load2.gif"))
                 .endElement("td")
             .startElement("td")
               .addText(getMessage(ctx.getLocale(), "tvc.core.label.pleaseWait", "Please wait"))
             .endElement("td")
           .endElement("tr")
           .endElement("tbody")
           .endElement("table")
           .endElement("td")
       .endElement("tr")
       .endElement("tbody")
     .endElement("table")
     .endElement("div");
  }
  
  /**
   * A key with no message comes back wrapped in ??? markers (e.g. "???x.y???"). That result, null,
   * or a null key all give defaultValue.
   */
  protected static String getMessage(Locale locale, String key, String defaultValue)
  {
    String tmp = key != null ? MessageUtils.getMessage(locale, key) : null;
    if (tmp == null || (tmp.startsWith("???") && tmp.endsWith("???"))) {
      tmp = defaultValue;
    }
    return tmp;
  }
  
  protected static String getURL(DialogPageRenderContext ctx, String src)
  {
    return ResourceUtils.getURL(ctx.getRequest(), src);
  }

}
