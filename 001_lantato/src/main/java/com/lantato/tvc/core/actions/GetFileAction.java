/*
 * Serves a file addressed by a path URL holding type, name, revision, an optional extra segment,
 * format and file name, and builds such URLs. Users who are not logged in are sent to the login
 * forward, and the request URI is kept in the session under ForwardURL. Lookup and streaming run
 * in a transaction wrapped on the user's context. The shared info array carries the object id,
 * format and file name back out, so failures can be reported afterwards as error forwards. In the
 * URL, "*" or an empty segment means that format or file name is unspecified.
 */
package com.lantato.tvc.core.actions;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.db.BusinessObjectUtils;
import com.lantato.tvc.core.db.select.Statement;
import com.lantato.tvc.core.db.transaction.TxAction;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.util.ActionUtils;
import com.lantato.tvc.core.util.ResponseUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.URLUtils;
import com.lantato.tvc.struts.action.ActionError;
import com.lantato.tvc.struts.action.ActionForm;
import com.lantato.tvc.struts.action.ActionForward;
import com.lantato.tvc.struts.action.ActionMapping;

import java.io.BufferedOutputStream;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import matrix.db.Context;
import matrix.db.File;

public class GetFileAction extends TVCAction {
    
    /**
     * Override executeImpl
     */
    public ActionForward executeImpl(ActionMapping mapping, ActionForm form, HttpServletRequest req, HttpServletResponse resp) throws Exception {
        
        String requestURI = req.getRequestURI();       
        if (!ActionUtils.isLoggedIn(req)) {
            //Save URL in session
            req.getSession().setAttribute("ForwardURL", requestURI);
                  
            //Redirect to Login Page
            return ActionUtils.findLoginForward(req, getServlet().getServletContext(), mapping);
        } else {
            
            String servletPath = req.getServletPath();
            // The path that follows the servlet path inside the request URI is split into
            // segments.
            final int j = requestURI.indexOf(servletPath);
            
            String[] parts = StringUtils.split(requestURI.substring(j + servletPath.length()), "/");
            // The loop starts at 1, so the first segment is neither decoded nor read.
            for (int i = 1; i < parts.length; i++) {
                parts[i] = URLUtils.decode(parts[i]);
            }
            // With four or fewer segments nothing is looked up or written, and the method returns
            // null.
            if (parts.length > 4) {
                // info must be a final array so the anonymous TxAction can write results back: [0]
                // object id, [1] format, [2] file name. Format and file always come from the last
                // two segments, whatever the count.
                final String[] info = new String[] { 
                        null, 
                        nullIfEmptyOrWildcard(parts[parts.length - 2]),
                        nullIfEmptyOrWildcard(parts[parts.length - 1])
                };

                final String t = parts[1];
                final String n = parts[2];
                final String r = parts[3];
                // With seven segments, such as x/T/N/R/V/F/f, parts[4] is V; with six, such as
                // x/T/N/R/F/f, v stays null.
                final String v = parts.length > 6 ? parts[4] : null;
                final Context ctx = ActionUtils.getContext(req);
 
                //Find object/format/file
                TxManager.doWrap(ctx, new TxAction<Object>() {
                   public Object run() throws Exception {
                        //Find object id for type/name/revision
                       if (BusinessObjectUtils.exists(t, n, r, v)) {
                           // info[0] is set only when the object exists, so a null afterwards
                           // means the object was not found.
                           info[0] = BusinessObjectUtils.getObjectId(t, n, r, v);

                           //Find stream
                           File file = getFile(info[0], info[1], info[2]);
                           // Clearing the name first means that, when no file is found, info[2]
                           // ends null and the caller reports a missing file, even if a name was
                           // requested.
                           info[2] = null;
                           if (file != null) {
                               // These are overwritten with the chosen file's real format and
                               // name, which can differ from the request because getFile falls
                               // back to partial matches.
                               info[1] = file.getFormat();
                               info[2] = file.getName();

                               //Stream from DB/FS to response 
                               final OutputStream out = new BufferedOutputStream(resp.getOutputStream());

                               // Sent as an attachment unless tvc.core.getfile.attachment is set
                               // to false.
                               if (TVCSystem.getInstance().getBooleanProperty("tvc.core.getfile.attachment", true)) {
                                   ResponseUtils.setContentDisposition(resp, info[2]);
                               }
                               String mimeType = servlet.getServletContext().getMimeType(info[2]);
                               resp.setContentType((mimeType != null) ? mimeType : "application/octet-stream");
                               BusinessObjectUtils.checkoutFile(info[0], info[1], info[2], false, out);

                               // The stream is buffered, so it is flushed before closing so that
                               // the tail of the file reaches the response.
                               out.flush();
                               out.close();
                           }
                       }
                       return null;
                   }
                });
                if (info[0] == null) {
                    addGlobalError(req, new ActionError("tvc.core.error.objectDoesNotExist", t, n, r));
                    return findErrorForward(req, mapping);  
                } else if (info[1] == null || info[2] == null) {
                    addGlobalError(req, new ActionError("tvc.core.error.tvcExceptionDefault", "Unable to find the specified file"));
                    return findErrorForward(req, mapping);  
                } 
            }
            return null;
        }
    }

    /**
     * Example: "*", "" and "  " all give null, while "generic" is returned unchanged.
     */
    private static String nullIfEmptyOrWildcard(String s) {
        if (StringUtils.isOnlyWhitespaceOrEmpty(s) || "*".equals(s)) {
            return null;
        } else {
            return s;
        }
    }
 
    public static String getFileURL(HttpServletRequest req, String objectId, String format, String fileName) throws TVCException {
        Statement[] stmts = new Statement[] { Statement.TYPE, Statement.NAME, Statement.REVISION };
        // The values come back in the order of stmts, so values[0..2] are type, name and revision.
        String[] values = BusinessObjectUtils.select(objectId, stmts);
        return getFileURL(req, values[0], values[1], values[2], format, fileName);        
    }
    
    public static String getFileURL(HttpServletRequest req, String typeName, String name, String revision, String format, String fileName) {
        StringBuilder s = new StringBuilder();
        s.append(ActionUtils.getActionURL(req, "/getfile", true));
        String[] values = new String[] { typeName, name, revision };
        // Each of type, name and revision is encoded as its own segment; this method never writes
        // the optional extra segment, so the parsed URL gets v as null.
        for (String value : values) {
            s.append("/").append(URLUtils.encode(value));
        }
        s.append("/");
        // A blank format is written as "*", which nullIfEmptyOrWildcard turns back into null when
        // the URL is parsed.
        if (!StringUtils.isOnlyWhitespaceOrEmpty(format)) {
            s.append(URLUtils.encode(format));
        } else {
            s.append("*");
        }
        s.append("/");
        if (!StringUtils.isOnlyWhitespaceOrEmpty(fileName)) {
            s.append(URLUtils.encode(fileName));
        } else {
            s.append("*");
        }
        return s.toString();
    }
    
    /**
     * Helper method to find the matrix File object matching both format and file name,
     * otherwise the first file matching the file name, otherwise the first file
     * matching the format.
     *
     */
    private static File getFile(String objectId, String format, String fileName) throws TVCException {
        // Three passes run in priority order. Example: for files a.pdf and b.doc, both with format
        // generic, a request for generic plus b.doc hits in the first pass; generic plus x.txt
        // misses twice and then returns a.pdf. With both values null, every test fails and the
        // result is null.
        File file = null;
        File[] files = BusinessObjectUtils.getFiles(objectId);
        for (int i = 0; i < files.length; i++) {
            if (format != null && files[i].getFormat().equals(format)) {
                if (fileName != null && files[i].getName().equals(fileName)) {
                    file = files[i];
                    break;
                }
            }
        }
        if (file == null) {
            for (int i = 0; i < files.length; i++) {
                if (fileName != null && files[i].getName().equals(fileName)) {
                    file = files[i];
                    break;
                }
            }    
            if (file == null) {
                for (int i = 0; i < files.length; i++) {
                    if (format != null && files[i].getFormat().equals(format)) {
                        file = files[i];
                        break;
                    }
                }      
            }
        }
        return file;
    }
}
