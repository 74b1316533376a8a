/*
 * Serves a three-frame browser for resource definitions and picks the page from the request
 * parameters. With no "type" and no "f" it writes the frameset. Frame f1 reloads this action with
 * f=1 and gets a form that posts a type into frame f2, which lists that type's resource names.
 * Clicking a name runs a script that loads the type and name into frame f3, where the raw resource
 * is streamed. Every page goes to the response writer, which only performPrivileged flushes and
 * closes.
 */
package com.lantato.tvc.core.actions.admin;

import com.lantato.tvc.commons.io.IOUtils;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.html.io.HtmlWriter;
import com.lantato.tvc.core.html.io.HtmlWriterFactory;
import com.lantato.tvc.core.res.DefaultResourceDefType;
import com.lantato.tvc.core.res.ResourceDefLocator;
import com.lantato.tvc.core.res.ResourceDefType;
import com.lantato.tvc.core.util.ActionUtils;
import com.lantato.tvc.core.util.RequestUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.struts.action.ActionForm;
import com.lantato.tvc.struts.action.ActionForward;
import com.lantato.tvc.struts.action.ActionMapping;

import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.net.URL;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Privileged action for browsing resource definitions by type and name.
 */
public class ShowResourcesAction extends PrivilegedUserAction
{
    /** the logger for this class */
    private static final Logger logger = Logger.getLogger(ShowResourcesAction.class);
    
    /**
     * Constructs a ShowResourcesAction instance.
     */
    public ShowResourcesAction()
    {
    }

    /**
     * {@inheritDoc}
     * @see com.lantato.tvc.core.actions.admin.PrivilegedUserAction#performPrivileged(com.lantato.tvc.struts.action.ActionMapping, com.lantato.tvc.struts.action.ActionForm, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    @Override
    protected ActionForward performPrivileged(
        ActionMapping mapping,
        ActionForm form,
        HttpServletRequest req,
        HttpServletResponse resp) throws Exception
    {
        Writer out = resp.getWriter();
        String name = req.getParameter("name");
        String typeValue = req.getParameter("type");
        String f = req.getParameter("f");
        // A "type" parameter wins over "f", so the form post and the list links, which both send a
        // type, never fall through to the frameset or the form.
        if (typeValue != null) {
            ResourceDefType type = new DefaultResourceDefType(typeValue);
            // A blank or absent name means the list page; for example, type "table" with no name
            // lists all table resources.
            if (StringUtils.isOnlyWhitespaceOrEmpty(name)) {
                listType(req, resp, out, type);
            }
            else {
                showContent(req, resp, out, type, name);
            }
        }
        else if (StringUtils.isOnlyWhitespaceOrEmpty(f)) {
            frameset(req, resp, out);
        }
        else {
            inputField(req, resp, out);
        }
        
        // The helpers only finish their HtmlWriter, so the writer is flushed and closed here once
        // for every branch.
        out.flush();
        out.close();
        
        return null;
    }
    
    /**
     * Writes the frameset holding the input, list and content frames.
     * @param req
     * @param resp
     * @param out
     */
    private void frameset(HttpServletRequest req, HttpServletResponse resp, Writer out) {
        resp.setContentType("text/html");
        String url = ActionUtils.getActionURL(req, "/showResources");
        String blank = RequestUtils.getAbsoluteURL(req, "/tvc/core/tvcBlank.jsp");
        HtmlWriter w = HtmlWriterFactory.newWriter(out);
        w.startElement("html").startElement("head");
            w.endElement("head");
            
            // The top row is 50 pixels high for the input form, and the rest is split into two
            // equal columns for the list and the content.
            w.startElement("frameset").addAttribute("rows", "50,*");
                w.startElement("frame")
                    .addAttribute("src", url+"?f=1")
                    .addAttribute("name", "f1");
                w.startElement("frameset").addAttribute("cols", "50%,50%");
                    // Frames f2 and f3 start on a blank page until the form and the list links
                    // load them; their names must match the form target and the script's frame
                    // lookup.
                    w.startElement("frame").addAttribute("src", blank).addAttribute("name", "f2");
                    w.startElement("frame").addAttribute("src", blank).addAttribute("name", "f3");
                w.endElement("frameset");
        w.endElement("html");
        w.finish();
    }
    
    /**
     * Writes the form for entering the resource type.
     * @param req
     * @param resp
     * @param out
     */
    private void inputField(HttpServletRequest req, HttpServletResponse resp, Writer out) {
        resp.setContentType("text/html");
        HtmlWriter w = HtmlWriterFactory.newWriter(out);
        w.startElement("html").startElement("body");
            
            w.startElement("form");
                w.addAttribute("method", "post");
                w.addAttribute("action", ActionUtils.getActionURL(req, "/showResources"));
                // Posting into f2 puts the list beside the content frame instead of replacing the
                // form.
                w.addAttribute("target", "f2");
                w.startElement("table").startElement("tr").startElement("td");
                    w.addText("Enter Type of Resource (for example 'table') :");
                w.endElement("td").startElement("td");
                    // The field is named "type" so the post reaches the listType branch with a
                    // blank name.
                    w.startElement("input")
                        .addAttribute("type", "text")
                        .addAttribute("name", "type")
                        .addAttribute("size", 30)
                        .addAttribute("value", "");
                w.endElement("td").startElement("td");
                    w.startElement("input")
                        .addAttribute("type", "submit")
                        .addAttribute("value", "Ok");
                w.endElement("td");
                
            w.endElement("tr").endElement("table");  
        w.endElement("body").endElement("html");
        w.finish();
    }
    
    /**
     * Writes a list of the resource names of the given type.
     * @param req
     * @param resp
     * @param out
     * @param type
     */
    private void listType(
        HttpServletRequest req, 
        HttpServletResponse resp, 
        Writer out,
        ResourceDefType type)
    {
        resp.setContentType("text/html");
        // The URL is escaped so it can sit inside a single-quoted JavaScript string in the script
        // below.
        String url = StringUtils.escapeJavaString(
            ActionUtils.getActionURL(req, "/showResources"));
        ResourceDefLocator rdl = TVCSystem.getInstance().getResourceLocator();
        HtmlWriter w = HtmlWriterFactory.newWriter(out);
        w.startElement("html").startElement("head");
            
            w.startElement("script").addAttribute("type", "text/javascript");
	            w.addText("function l(sName) {", false);
	            w.addText("var sURL = '"+url+"';", false);
	            w.addText("sURL += '?type="+
                    StringUtils.escapeJavaString(type.getName()).replace("<", "\\u003c")+
                    "';", false);
	            // escape() encodes the clicked name for the query string, and the result is loaded
	            // into frame f3, which hits the showContent branch.
	            w.addText("sURL += '&name=' + escape(sName);", false);
	            w.addText("parent.frames['f3'].location.href = sURL;", false);
	            w.addText("}", false);
            w.endElement("script");
            
        w.endElement("head").startElement("body");
        
        Iterator<String> itr = rdl.getDefinitionResourceNames(type);
        w.startElement("h3")
            .addText("Resource type: ")
            .addText(type.getName())
            .endElement("h3")
            .startElement("ol");
        while (itr.hasNext()) {
            String s = itr.next();
            // Each name becomes a javascript: link that calls l() with the name escaped for a
            // single-quoted string literal, while the visible text is the plain name.
            w.startElement("li").startElement("a")
                .addAttribute("href", "javascript:l('"+
                    StringUtils.escapeJavaString(s)+"')")
                    .addText(s)
                .endElement("a").endElement("li");
        }
        w.endElement("ol");
        
        w.endElement("body").endElement("html");
        w.finish();
    }
    
    /**
     * Writes the content of the named resource of the given type.
     * @param req
     * @param resp
     * @param out
     * @param type
     * @param name
     * @throws IOException
     */
    private void showContent(
        HttpServletRequest req, 
        HttpServletResponse resp, 
        Writer out,
        ResourceDefType type,
        String name) throws IOException
    {
        ResourceDefLocator rdl = TVCSystem.getInstance().getResourceLocator();
        InputStream in = null;
        try {
            // A null URL means no definition with that type and name was found.
            URL u = rdl.getDefinitionResource(type, name);
            if (u != null) {
                in = u.openStream();
                // The resource is copied as is from its stream to the writer and sent as XML.
                resp.setContentType("text/xml");
                IOUtils.copy(in, out);
            }
            else {
                resp.setContentType("text/html");
                HtmlWriter w = HtmlWriterFactory.newWriter(out);
                w.startElement("html").startElement("body");
                w.addText("Resource doesn't exist? name: '"+name+"'");
                w.endElement("body").endElement("html").finish();
            }
        }
        finally {
            try {
                // A failure on close is logged rather than thrown, so it cannot replace an
                // exception raised while copying.
                if (in != null) in.close();
            }
            catch (IOException e) {
                logger.error(e, e);
            }
        }
    }
}
