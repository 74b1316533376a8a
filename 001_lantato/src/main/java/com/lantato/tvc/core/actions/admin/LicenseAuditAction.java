/*
 * Serves the license audit admin page backed by TVCLA. Without a "mode" parameter, the request URI
 * suffix (.zip, .xls, .xml) picks a report that is streamed straight to the response. With a mode,
 * auditing is enabled, disabled or its data deleted, and the HTML page is rendered with any
 * resulting messages. generateGUI writes that page through HtmlWriter, including JavaScript that
 * reloads the action with mode parameters or loads report URLs into a hidden iframe.
 * performPrivileged always returns null, so the response is written entirely here rather than by a
 * forward.
 */
package com.lantato.tvc.core.actions.admin;

import com.lantato.tvc.core.TVCLA;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.html.io.HtmlWriter;
import com.lantato.tvc.core.html.io.HtmlWriterFactory;
import com.lantato.tvc.core.util.ActionUtils;
import com.lantato.tvc.core.util.MessageUtils;
import com.lantato.tvc.core.util.RequestUtils;
import com.lantato.tvc.core.util.ResponseUtils;
import com.lantato.tvc.core.util.UserAgentDetector;
import com.lantato.tvc.core.util.zip.GZipFilter;
import com.lantato.tvc.struts.action.ActionForm;
import com.lantato.tvc.struts.action.ActionForward;
import com.lantato.tvc.struts.action.ActionMapping;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This is the entry point action for accessing license statistics.<br>
 * The license auditing can be enabled or disabled, the collected data can be deleted, and
 * the following reports can be generated:
 * <ul>
 *  <li><b>Excel Report</b> (URL ending with <code>.xls</code>)</li>
 *  <li><b>XML Report</b> (URL ending with <code>.xml</code>)</li>
 *  <li><b>ZIP Report</b> (URL ending with <code>.zip</code>)</li>
 * </ul>
 *
 */
public class LicenseAuditAction extends PrivilegedUserAction {
    /**
     * {@inheritDoc}
     */
    @Override
    protected ActionForward performPrivileged(ActionMapping mapping, ActionForm form,
            HttpServletRequest req, HttpServletResponse resp) throws Exception {
        // Check for mode
        String mode = RequestUtils.getParameter(req, "mode");
        // Messages gathered here are only shown when the HTML page is rendered.
        List<String> messages = new ArrayList<String>();
        // Set to false once a report has been written, so the HTML page is not appended to the
        // report bytes.
        boolean gui = true;
        // Reports are considered only without a mode; a request carrying a mode never produces a
        // report, whatever its suffix.
        if (mode == null) {
            // createReport('xls') in the page requests url + "/licenseaudit.xls", which ends with
            // ".xls" and reaches the Excel branch. A URI matching no suffix leaves gui true and
            // the page is shown.
            String path = req.getRequestURI();
            // Create report
            if (path.endsWith(".zip")) {
                // The compression filter is turned off before the ZIP body is written to the
                // output stream.
                GZipFilter.disable(resp);
                ResponseUtils.turnOffCache(resp);
                ResponseUtils.setContentDisposition(resp, "licenseusage.zip");
                resp.setContentType("application/zip");
                TVCLA.createReports(resp.getOutputStream());
                gui = false;
            } else if (path.endsWith(".xls")) {
                GZipFilter.disable(resp);
                // Unlike the ZIP and XML branches, no content disposition is set, and caching
                // stays on for MS IE.
                turnOffCacheUnlessIE(req, resp);
                resp.setContentType("application/vnd.ms-excel");
                TVCLA.createExcelReport(resp.getOutputStream());
                gui = false;
            } else if (path.endsWith(".xml")) {
                // The XML branch leaves the compression filter active and uses the system encoding
                // as charset.
                ResponseUtils.turnOffCache(resp);
                resp.setContentType("text/xml;charset=" + TVCSystem.getInstance().getEncoding());
                ResponseUtils.setContentDisposition(resp, "licenseusage.xml");
                TVCLA.createXMLReport(resp.getOutputStream());
                gui = false;
            }
        } else {
            // Lower-casing lets "Enable" or "DISABLE" match; an unknown mode changes nothing and
            // just renders the page.
            mode = mode.toLowerCase();
            // Enable license usages audit
            if ("enable".equals(mode)) {
                // A message is added only when the state actually changes, so repeating "enable"
                // while enabled shows nothing.
                if (!TVCLA.isEnabled()) {
                    TVCLA.enable();
                    messages.add(MessageUtils.getMessage(req, "tvc.core.message.licenseAuditEnabled"));
                }
            }
            // Disable license usages audit
            else if ("disable".equals(mode)) {
                if (TVCLA.isEnabled()) {
                    TVCLA.disable();
                    messages.add(MessageUtils.getMessage(req, "tvc.core.message.licenseAuditDisabled"));
                }
            }
            // Delete license usages data
            else if ("delete-data".equals(mode)) {
                // Deletion runs regardless of the enabled state, and its message is a fixed
                // English string rather than a resource lookup.
                TVCLA.deleteData();
                messages.add("License audit data deleted!");
            }
        }
        if (gui) {
            generateGUI(req, resp, messages);
        }
        // Null tells the framework the response is already complete.
        return null;
    }

    /**
     * Informs the browser to not cache the response, unless the client is MS IE.
     *
     * @param req -
     *            Current HTTP servlet request, required to get the user agent.
     * @param resp -
     *            Current HTTP Servlet Response, required to modify the cache-settings.
     */
    private void turnOffCacheUnlessIE(HttpServletRequest req, HttpServletResponse resp) {
        // Only non-IE clients get the no-cache headers; the Excel download relies on this.
        if (!UserAgentDetector.get(req).isMSIE()) {
            ResponseUtils.turnOffCache(resp);
        }
    }

    /**
     * Creates the GUI of the license audit page
     *
     * @param req -
     *            The current HTTP Servlet Request
     * @param resp -
     *            The current HTTP Servlet Response
     * @param messages -
     *            A list of messages which should be shown to the user
     * @throws IOException -
     *             If the data cannot be written to the stream
     */
    private static void generateGUI(HttpServletRequest req, HttpServletResponse resp,
            List<String> messages) throws IOException {
        // The audit page itself is never cached, so reloading shows the current state.
        ResponseUtils.turnOffCache(resp);
        resp.setContentType("text/html;charset=" + TVCSystem.getInstance().getEncoding());
        // All markup goes through this writer on resp.getWriter() until flushAndClose at the end.
        HtmlWriter w = HtmlWriterFactory.newWriter(resp.getWriter());
        w.startElement("html");
        {
            // Head
            w.startElement("head");
            { // CSS
                w.startElement("style").addAttribute("type", "text/css");
                {
                    w.addText(new StringBuilder()
                            // Messages box
                            .append("div.messages {")
                            .append("background-color: #FFFFE1;")
                            .append("border-top: 1px solid #E4E8AA;")
                            .append("border-left: 1px solid #E4E8AA;")
                            .append("border-right: 1px solid #C5C9A5;")
                            .append("border-bottom: 1px solid #C5C9A5;")
                            .append("padding-left:7px;").append("padding-right:7px;")
                            .append("margin-bottom:3px;").append("cursor: pointer;")
                            .append("-moz-user-focus: none;")
                            .append("-moz-user-select: none;").append("}")
                            // Messages div
                            .append("div.messages, div.message {")
                            .append("padding-top: 3px;").append("padding-bottom: 3px;")
                            .append("font-family: Arial, Verdana, Helvetica, sans-serif;")
                            .append("font-size: 8pt;").append("font-weight: bold;")
                            .append("color: #036;").toString(), false);
                }
                w.endElement("style");
            }
            { // Script
                // The script stores the action URL in "url"; deleteData and disableLA ask for
                // confirmation, enableLA does not, and createReport routes the report URL through
                // launchURL into the hidden frame so the page stays in place.
                w
                        .addScript()
                        .addVar(
                                "url",
                                ActionUtils.getActionURL(req, "/licenseAudit"))
                        .startFunction("reload").add("window.location.href=url;").endFunction()

                        .startFunction("deleteData")
                        .add("if (window.confirm('Really sure you want to delete all license audit data???')){")
                        .add("window.location.href=url+'?mode=delete-data';").add("}").endFunction()

                        .startFunction("enableLA")
                        .add("window.location.href=url+'?mode=enable';").endFunction()

                        .startFunction("disableLA")
                        .add("if (window.confirm('Really sure you want to disable the license auditing???')){")
                        .add("window.location.href=url+'?mode=disable';").add("}").endFunction()

                        .startFunction("createReport", "ext")
                        .addCall("launchURL", "url+'/licenseaudit.'+ext").endFunction()

                        // Launch Audit Report URL
                        .startFunction("launchURL", "url").add("frames['licenseAuditFrame'].location.href=url;").endFunction()

                        // Flush/close function calls
                        .finish();
            }
            w.endElement("head");
            // Body
            w.startElement("body");
            // Create messages
            if (!messages.isEmpty()) {
                // Clicking the message box hides it.
                w.startElement("div").addAttribute("class", "messages")
                        .addAttribute("onclick", "this.style.display='none';");
                for (String message : messages) {
                    w.startElement("div").addAttribute("class", "message")
                            .addText(message).endElement("div");
                }
                w.endElement("div");
            }
            // Header
            w.startElement("h1").addText("License Audit").endElement("h1");
            w.startElement("h2").addText("Enabled Status").endElement("h2");

            {
                w.startElement("div");
                // Check if license auditing should be enabled or disabled
                Date date = TVCLA.getEnabledDate();
                // The stored enabled date decides the state shown: with a date, auditing is
                // switched on if it is off; without one, it is switched off if it is on.
                if (date != null) {
                    if (!TVCLA.isEnabled()) {
                        TVCLA.enable();
                    }
                    { // License Audit is enabled
                        w.startElement("div")
                                .addText("The license auditing is currently enabled")
                                .endElement("div");
                        w.startElement("div").addAttribute("style", "padding-top:5px")
                                .addText("It was enabled at ").addText(
                                        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                                                .format((date != null) ? date
                                                        : new Date())).endElement("div");
                        w.startElement("a").addAttribute("href",
                                "javascript:disableLA();").addText(
                                "Disable License Audit").endElement("a");
                    }
                } else {
                    // License Audit is currently disabled
                    if (TVCLA.isEnabled()) {
                        TVCLA.disable();
                    }
                    // The delete link is offered only while auditing is disabled.
                    w.startElement("div").addText(
                            "The license auditing is currently not enabled")
                            .endElement("div");
                    w.startElement("div").addAttribute("style", "padding-top:5px")
                            .startElement("a").addAttribute("href",
                                    "javascript:enableLA();").addText(
                                    "Enable License Audit").endElement("a").addText(
                                    "&nbsp;|&nbsp;", false)
                            .startElement("a").addAttribute("href",
                                    "javascript:deleteData();").addText(
                                    "Delete License Audit Data").endElement("a")
                            .endElement("div");
                }
                w.endElement("div");
            }
            // Reports
            {
                // Show report links
                w.startElement("h2").addText("Reports").endElement("h2");
                w.startElement("div");
                w.addText("Create a report, select format:");
                w.endElement("div");
                // Each link passes an extension matching one of the URI suffix branches in
                // performPrivileged.
                w.startElement("ul");
                w.startElement("li").startElement("a").addAttribute("href",
                        "javascript:createReport('xls');").addText("Excel Report").endElement(
                        "a").endElement("li");
                w.startElement("li").startElement("a").addAttribute("href",
                        "javascript:createReport('xml');").addText("XML Report").endElement(
                        "a").endElement("li");
                w.startElement("li").startElement("a").addAttribute("href",
                        "javascript:createReport('zip');").addText("ZIP Report").endElement(
                        "a").endElement("li");
                w.endElement("ul");
                w.startElement("hr").addAttribute("noshade").addAttribute("size", 1);
                // reload() loads the plain URL with no mode, so it changes no state; the
                // off-screen 1x1 iframe after it is the "licenseAuditFrame" that launchURL points
                // at report URLs.
                w.startElement("div").startElement("a").addAttribute("href",
                        "javascript:reload()").addText("Reload this page").endElement(
                        "a").endElement("div");
                // Report frame
                w.startElement("div").addAttribute("style",
                        "position:absolute;left:-1000px;top:-1000px;"
                                + "height:1px;width:1px;overflow:hidden;").startElement("iframe")
                        .addAttribute("id", "licenseAuditFrame").addAttribute("name",
                                "licenseAuditFrame").addAttribute("src",
                                RequestUtils.getAbsoluteURL(req,
                                        "/tvc/core/tvcBlank.jsp")).addAttribute("width",
                                1).addAttribute("height", 1)
                        .addAttribute("marginwidth", 0).addAttribute("marginheight", 0)
                        .addAttribute("frameborder", 0).addAttribute("scrolling", "no")
                        .endElement("iframe").endElement("div");
            }
            // Close HTML tags
            w.endElement("body");
        }
        w.endElement("html");
        // Ends the document and flushes the writer to the response.
        w.flushAndClose();
    }
}
