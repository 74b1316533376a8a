package com.lantato.tvc.core.gui.dashboard.gadgets;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.gui.dashboard.BaseGadget;
import com.lantato.tvc.core.gui.dashboard.Content;
import com.lantato.tvc.core.gui.dashboard.DashboardContext;
import com.lantato.tvc.core.gui.dashboard.GadgetDef;
import com.lantato.tvc.core.util.RequestUtils;
import com.lantato.tvc.core.util.URLUtils;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

/**
 * Frame gadget representing a url
 *
 */
public class FrameGadget extends BaseGadget {
    
    private final String url;
    
    public FrameGadget(GadgetDef def, Locale locale, String url) {
        super(def, locale);
        this.url = url;
    }
    
    @Override
    public Content getContent(HttpServletRequest request,
                                DashboardContext context) throws TVCException {

        // A missing Mobile property parses as false, giving the desktop script.
        boolean isMobile = Boolean.parseBoolean(getProperty("Mobile"));

        Content content = new Content();
        // Without a URL the gadget only reports a message and sets no data object.
        if(url == null) {
            content.getMessages().add("No <URL action='' or href='' /> on: " + getTitle());
        }
        else {
            // Add gadget javascript:
            if(isMobile){
                content.setJavaScript(getJavaScriptResource("mobile.js"));
            } else{
                content.setJavaScript(getJavaScriptResource("frame.js"));
            }

            // Pass dashboard id to frame:
            StringBuilder frameURL = new StringBuilder();
            frameURL.append(url);
            // Passes the dashboard id as "d" so the framed page can refer back to its dashboard.
            URLUtils.addParam(frameURL, "d", context.getID()); //$NON-NLS-1$
            String objectId = context.getObjectId();
            if (objectId != null) {
                URLUtils.addParam(frameURL, "objectId", objectId); //$NON-NLS-1$
            }
            // Makes the configured url, with its parameters, absolute. A url relative to a suite
            // directory, e.g. "../common/emxTree.jsp" from ${COMMON_DIR}, is taken from its first
            // slash, so it stays inside the web application.
            String frame = frameURL.toString();
            content.setDataObject(RequestUtils.getAbsoluteURL(request, frame.startsWith("../") ? frame.substring(2) : frame));//$NON-NLS-1$
        }
        
        return content;
    }
    
}
