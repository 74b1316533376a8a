/*
 * A JSP tag with two modes chosen by the disposition attribute. "head" writes the head resources
 * once per page: the Ajax client script for the service, the fu-text and fu-link CSS classes,
 * JavaScript globals and the uploader script. A page-scope flag records that they were written.
 * Any other disposition renders the upload control for controlName, which lists the files
 * FileUploaderManager already holds for that name and adds attach links while the count is below
 * maxFileCount. doFinally resets every attribute so a reused handler starts from defaults.
 */
package com.lantato.tvc.core.taglib;

import com.lantato.tvc.core.html.io.HtmlWriter;
import com.lantato.tvc.core.html.io.HtmlWriterFactory;
import com.lantato.tvc.core.io.FileUploaderManager;
import com.lantato.tvc.core.util.ActionUtils;
import com.lantato.tvc.core.util.MessageUtils;
import com.lantato.tvc.core.util.RequestUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.xml.ajax.AjaxEngine;
import com.lantato.tvc.log4j.Logger;

import java.io.IOException;
import java.util.Iterator;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;
import javax.servlet.jsp.tagext.TryCatchFinally;

public class FileUploaderControlTag extends TagSupport implements TryCatchFinally {

    private static final long       serialVersionUID = 1L;
    private static final Logger     logger = Logger.getLogger(FileUploaderControlTag.class);
    /**
     * Page-scope key that addHeadResources sets to Boolean.TRUE; headResourcesAdded checks it so
     * head output is written at most once per page.
     */
    private static final String     HEADER_RESOURCES_ADDED = "tvc.fileUploaderControlTag.headerResourcesAdded";
    /**
     * Positions matter: addControl uses index 2 (completed) and 4 (remove), and addHeadResources
     * sends the whole array to the client in this order as tvcFileUploadMessages.
     */
    private static       String[]   msgKeys = {
            "tvc.core.fileUpload.label.waitForCompletion",
            "tvc.core.fileUpload.label.cancelled",
            "tvc.core.fileUpload.label.completed",
            "tvc.core.fileUpload.label.uploading",
            "tvc.core.label.remove"};

    private String disposition;
    private String service;
    private String controlName;
    /**
     * Starts at 0 and doFinally resets it to -1; with either value no attach links are rendered,
     * because count is never below it.
     */
    private int maxFileCount;
    /**
     * Default and reset value 2000; getPollInterval clamps it to at least 100.
     */
    private int pollInterval = 2000;

    @Override
    public int doStartTag() throws JspException {
        // The comparison ignores case, and a null disposition falls into the else branch, which
        // renders the control.
        if("head".equalsIgnoreCase(disposition)) {
            if(!headResourcesAdded()) addHeadResources();
        } else {
            // A missing head block is only logged at debug level; the control is still rendered.
            if(!headResourcesAdded())
                logger.debug("Head resources has not been added!\n" +
                        "This is done, for example, by doing:" +
                        "<head>\n<core:fileUploadControl disposition='head'/></head>");
            HttpServletRequest req = (HttpServletRequest) pageContext.getRequest();
            // The controlName passed to getFiles here is only validated later, inside addControl.
            addControl(
                    HtmlWriterFactory.newWriter(pageContext.getOut()),
                    req.getLocale(),
                    getControlName(),
                    getMaxFileCount(),
                    FileUploaderManager.getInstance(req).getFiles(getControlName()));
        }
        return SKIP_BODY;
    }

    private static void addControl(HtmlWriter writer, Locale locale, String controlName, int maxFileCount, Iterator<FileUploaderManager.UploadedFile> itr)
            throws JspException {
        // Rejects a null, empty or whitespace-only name before any markup is written.
        if(StringUtils.isOnlyWhitespaceOrEmpty(controlName))
            throw new JspException("Missing attribute: 'controlName'");
        writer.startElement("div");
        writer.startElement("table");
        // The limit is emitted on the table itself, so client script can read it from the entries
        // table id fu-fileEntries_<controlName>.
        writer.addAttribute("maxFileCount",maxFileCount);
        writer.addAttribute("id","fu-fileEntries_" + controlName);
        writer.addAttribute("border",0);
        writer.addAttribute("cellpadding",2);
        writer.addAttribute("cellspacing",0);
        writer.startElement("tbody");
        // Numbers the rows from 1 and afterwards decides which attach links are shown.
        int count = 0;
        while(itr.hasNext()) {
            FileUploaderManager.UploadedFile uf = itr.next();
            // Row and status cell ids carry the file id, so client code can address each entry.
            writer.startElement("tr").addAttribute("id","fu-fileEntry_" + uf.getFileId());
            writer.startElement("td").addAttribute("class","fu-text",false)
                .addText(Integer.toString(count + 1),false)
                .addText(".",false)
                .endElement("td");
            // One hidden input named fileId_<controlName> per listed file, so a submitted form
            // carries the ids of every file shown.
            writer.startElement("td").addAttribute("class","fu-text",false)
                .addAttribute("nowrap")
                .addText(uf.getFileName())
                .startElement("input").addAttribute("type","hidden")
                    .addAttribute("name","fileId_" + controlName)
                    .addAttribute("value",uf.getFileId())
                .endElement("td");
            // Files that are already listed show the completed message in parentheses, for example
            // "(Completed)".
            writer.startElement("td").addAttribute("nowrap")
                .addAttribute("class","fu-text",false)
                .addAttribute("id","fu-status_" + uf.getFileId())
                .addText("(").addText(MessageUtils.getMessage(locale,msgKeys[2])).addText(")")
                .endElement("td");
            // Control name and file id are escaped as Java strings because they sit inside
            // single-quoted JavaScript literals in the href.
            writer.startElement("td")
                .startElement("a")
                    .addAttribute("href","javascript:tvc.fileUploader.remove('" +
                            StringUtils.escapeJavaString(controlName) + "','" +
                            StringUtils.escapeJavaString(uf.getFileId()) + "');",false)
                    .addAttribute("class","fu-text fu-link",false)
                    .addText(MessageUtils.getMessage(locale,msgKeys[4]))
                .endElement("a").endElement("td");
            writer.endElement("tr");
            count++;
        }
        writer.endElement("tbody");
        writer.endElement("table");
        // The second table holds the attach links only while below the limit. For example, with
        // maxFileCount 3 and 2 files both spans are written, "attach" hidden and "attach another"
        // visible. With 3 files the table stays empty.
        writer.startElement("table");
        if(count < maxFileCount) {
            writer.startElement("tr").startElement("td");
            writer.startElement("span");
            writer.addAttribute("class","fu-text fu-link");

            // Exactly one of the two spans is visible: "attach" when no file is listed, "attach
            // another" otherwise.
            if(count > 0)
                writer.addAttribute("style","display:none;");
            writer.addAttribute("id","fu-attach_" + controlName);
            writer.addAttribute("onclick","tvc.fileUploader.attach('" + StringUtils.escapeJavaString(controlName) + "',true)",false);
            writer.addText(MessageUtils.getMessage(locale,"tvc.core.fileUpload.label.attach"));
            writer.endElement("span");
            writer.startElement("span");
            writer.addAttribute("class","fu-text fu-link");
            writer.addAttribute("id","fu-attachAnother_" + controlName);
            if(count == 0)
                writer.addAttribute("style","display:none;");
            writer.addAttribute("onclick","tvc.fileUploader.attach('" + StringUtils.escapeJavaString(controlName) + "',false)",false);
            writer.addText(MessageUtils.getMessage(locale,"tvc.core.fileUpload.label.attachAnother"));
            writer.endElement("span");
            writer.endElement("td").endElement("tr");
        }
        writer.endElement("table");
        writer.endElement("div");
        writer.finish();
    }

    /**
     * Writes the head block in a fixed order: Ajax client script, CSS, the globals script, then
     * the external uploader script. It sets the page flag last.
     */
    private void addHeadResources() {
        HttpServletRequest  request = (HttpServletRequest) pageContext.getRequest();
        HtmlWriter          writer = HtmlWriterFactory.newWriter(pageContext.getOut());

        try {
            // An IOException is only logged; the rest of the head block is still written and the
            // flag still set.
            AjaxEngine.writeClientJs(request,writer,getService(),null);
        } catch(IOException e) {
            logger.error(e,e);
        }

        writer.startElement("style");
        writer.addAttribute("type","text/css");
        writer.addText(
            ".fu-text {\n" +
            "font-size:8pt;\n" +
            "font-family:Verdana,Arial,Helvetica,sans-serif;\n" +
            "white-space:pre;\n" +
            "}\n" +
            ".fu-link {\n" +
            "cursor:pointer;\n" +
            "color:blue;\n" +
            "text-decoration:underline;\n" +
            "}",false);
        writer.endElement("style");

        writer.startElement("script");
        writer.addAttribute("type","text/javascript");
        // The upload target is the action URL for "/uploadFile", escaped for a single-quoted
        // JavaScript literal.
        writer.addText("var tvcFileUploadTargetURL = '" +
                StringUtils.escapeJavaString(ActionUtils.getActionURL(request,"/uploadFile")) + "';",false);
        writer.addText("var tvcFileUploadPollInterval = " + getPollInterval() + ";",false);
        StringBuffer msg = new StringBuffer();
        msg.append("var tvcFileUploadMessages = [");
        // Builds a JavaScript array literal with a comma before every entry but the first, giving
        // for example ["msg0","msg1",...]. Messages are looked up through pageContext, not the
        // request locale used by addControl.
        for(int i = 0; i < msgKeys.length; i++) {
            if(i > 0) msg.append(",");
            msg.append("\"");
            msg.append(StringUtils.escapeJavaString(MessageUtils.getMessage(pageContext,msgKeys[i])));
            msg.append("\"");
        }
        msg.append("];");
        writer.addText(msg.toString(),false);
        writer.endElement("script");

        writer.startElement("script");
        writer.addAttribute("type","text/javascript");
        writer.addAttribute("src",RequestUtils.getAbsoluteURL(request,"/tvc/core/scripts/tvcFileUploaderControl.js"));
        writer.endElement("script");

        writer.finish();
        pageContext.setAttribute(HEADER_RESOURCES_ADDED,Boolean.TRUE);
    }

    private boolean headResourcesAdded() {
        // An identity comparison works because addHeadResources stores the Boolean.TRUE constant
        // itself.
        return pageContext.getAttribute(HEADER_RESOURCES_ADDED) == Boolean.TRUE;
    }

    @Override
    public void doCatch(Throwable t) throws Throwable {
        throw t;
    }

    @Override
    public void doFinally() {
        setService(null);
        setDisposition(null);
        setControlName(null);
        setMaxFileCount(-1);
        setPollInterval(2000);
    }

    public String getControlName() {
        return controlName;
    }

    public void setControlName(String controlName) {
        this.controlName = controlName;
    }

    /**
     * Falls back to the service name "fileUploader" when the attribute was not set.
     */
    public String getService() {
        if(service != null) return service;
        return "fileUploader";
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getDisposition() {
        return disposition;
    }

    public void setDisposition(String disposition) {
        this.disposition = disposition;
    }

    public int getMaxFileCount() {
        return maxFileCount;
    }

    public void setMaxFileCount(int maxFileCount) {
        this.maxFileCount = maxFileCount;
    }

    public void setPollInterval(int pollInterval) {
        this.pollInterval = pollInterval;
    }

    /**
     * Clamps small values, for example 50 becomes 100, while 2000 stays 2000.
     */
    public int getPollInterval() {
        return Math.max(100,pollInterval);
    }

}
