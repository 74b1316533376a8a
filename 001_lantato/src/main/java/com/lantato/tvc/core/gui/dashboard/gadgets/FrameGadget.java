/*
 * Produces the content for a gadget that shows another page in a frame. It picks a client script
 * from the Mobile property, then adds dashboard parameters to the page address and makes it
 * absolute against the current request. The result is handed over as the data object. Without a
 * URL it returns only an error message.
 */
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
 * A gadget which places a frame into the dashboard.
 * 
 */
public class FrameGadget extends BaseGadget {
    
    private final String url;
    
    public FrameGadget(GadgetDef def, Locale locale, String url) {
        super(def, locale);
        this.url = url;
    }

    @Override
    public Content getContent(HttpServletRequest request, DashboardContext context) throws TVCException {
        // Boolean.parseBoolean gives true only for "true" in any letter case, so a missing or
        // other value selects frame.js.
        boolean isMobile = Boolean.parseBoolean(getProperty("Mobile"));
        Content content = new Content();
        
        if (url == null) {
            content.getMessages().add("No <URL action='' or href='' /> on: " + getTitle());
        }
        else {
            if (isMobile) {
                content.setJavaScript(getJavaScriptResource("mobile.js"));
            }
            else {
                content.setJavaScript(getJavaScriptResource("frame.js"));
            }
            // Fetch the URL and construct an absolute URL out of it.
            StringBuilder frameURL = new StringBuilder();
            frameURL.append(url);
            // The dashboard id always goes along as parameter d, while objectId is added only when
            // the context has one.
            URLUtils.addParam(frameURL, "d", context.getID());
            String objectId = context.getObjectId();
            if (objectId != null) {
                URLUtils.addParam(frameURL, "objectId", objectId);
            }
            content.setDataObject(RequestUtils.getAbsoluteURL(request, frameURL.toString()));
        }
        return content;
    }

}
