package com.lantato.tvc.core.actions.admin;

import com.lantato.tvc.core.html.io.HtmlWriter;
import com.lantato.tvc.core.html.io.HtmlWriterFactory;
import com.lantato.tvc.struts.action.ActionForm;
import com.lantato.tvc.struts.action.ActionForward;
import com.lantato.tvc.struts.action.ActionMapping;
import com.lantato.tvc.struts.config.ActionConfig;
import com.lantato.tvc.struts.config.ForwardConfig;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Privileged action that renders the action mappings of the module as an HTML table.
 */
public class ShowActionMappingsAction extends PrivilegedUserAction
{
    /**
     * Constructs a ShowActionMappingsAction instance.
     */
    public ShowActionMappingsAction() {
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
        // If the module has no action configs, nothing is written and null is returned, which
        // leaves the response empty.
        ActionConfig[] ac = mapping.getModuleConfig().findActionConfigs();
        if (ac != null && ac.length > 0) {
            // The content type is set before getWriter(), because the servlet API fixes the
            // character encoding once the writer has been obtained.
            resp.setContentType("text/html");
            PrintWriter pw = resp.getWriter();
            HtmlWriter w = HtmlWriterFactory.newWriter(pw);
            w.startElement("html").startElement("body");
            
            w.startElement("table")
                .addAttribute("border", 1)
                .addAttribute("cellpadding", 2)
                .addAttribute("cellspacing", 1);
            for (int i = 0; i < ac.length; i++) {
                w.startElement("tr");
                    // The first column is a 1-based row number, so action i=0 shows as "1".
                    w.startElement("td").addText(Integer.toString(i+1)).endElement("td");
                    add(w, ac[i].getPath());
                    add(w, ac[i].getType());
                    // This call resolves to the ForwardConfig[] overload, which nests a table of
                    // forwards inside the cell.
                    add(w, ac[i].findForwardConfigs());
                    add(w, ac[i].getName());
                    add(w, ac[i].getAttribute());
                    add(w, ac[i].getScope());
                    add(w, ac[i].getForward());
                    add(w, ac[i].getInclude());
                    add(w, ac[i].getInput());
                    
                w.endElement("tr");
            }
            
            // finish() is called before the writer is flushed so that all buffered markup reaches
            // the response.
            w.endElement("table").endElement("body").endElement("html").finish();
            
            pw.flush();
            pw.close();
        }
        
        // A null return means the response is already complete and no forward is followed.
        return null;
    }

    /**
     * Writes a cell containing a nested table of the given forwards.
     * @param w
     * @param fc
     */
    private void add(HtmlWriter w, ForwardConfig[] fc) {
        w.startElement("td");
        if (fc != null && fc.length > 0) {
            w.startElement("table")
                .addAttribute("border", 1)
                .addAttribute("cellpadding", 2)
                .addAttribute("cellspacing", 0);

            for (ForwardConfig element : fc) {
                w.startElement("tr");
                    add(w, element.getName());
                    add(w, element.getPath());
                    // Non-redirect forwards get an empty string rather than null, so the cell
                    // shows blank text instead of a non-breaking space.
                    add(w, element.getRedirect() ? "Redirect" : "");
                w.endElement("tr");
            }
            
            w.endElement("table");
        }
        else {
            // The false argument appears to stop "&nbsp;" from being escaped, so it renders as a
            // space and keeps the empty cell visible.
            w.addText("&nbsp;", false);
        }
        w.endElement("td");
    }

    /**
     * Writes a cell containing the given value, or a non-breaking space if null.
     * @param w
     * @param value
     */
    private void add(HtmlWriter w, String value) {
        // nowrap keeps long paths and class names on one line.
        w.startElement("td").addAttribute("nowrap");
        if (value != null) {
            w.addText(value);
        }
        else {
            w.addText("&nbsp;", false);
        }
        w.endElement("td");
    }
}
