/*
 * Writes the images of the flow bound to the request as a UTF-8 XML document in the response. Each
 * image is listed with its title, its image URL and a content URL built by the definition's URL
 * handler. Failures are reported in an Error element with a numeric code. The flow, if found, is
 * unbound in a finally block, so it is released even when writing fails.
 */
package com.lantato.tvc.core.gui.imageflow.actions;

import com.lantato.tvc.core.actions.NewTxAction;
import com.lantato.tvc.core.db.transaction.TxContext;
import com.lantato.tvc.core.gui.imageflow.model.Image;
import com.lantato.tvc.core.gui.imageflow.model.ImageFlow;
import com.lantato.tvc.core.gui.imageflow.model.url.URLHandler;
import com.lantato.tvc.core.html.io.XMLWriter;
import com.lantato.tvc.core.html.io.XMLWriterFactory;
import com.lantato.tvc.core.util.ResponseUtils;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.struts.action.ActionForm;
import com.lantato.tvc.struts.action.ActionForward;
import com.lantato.tvc.struts.action.ActionMapping;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GetContentService extends NewTxAction {
    private static final Logger logger = Logger.getLogger(GetContentService.class);

    @Override
    public ActionForward execute(TxContext context, ActionMapping mapping,
            ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws IOException {
        ResponseUtils.turnOffCache(response);

        ImageFlow flow = ImageFlow.lookup(request);
        try {
            Charset charset = Charset.forName("UTF-8");
            // The declared charset matches the writer's UTF-8 encoding and the XML prolog written
            // below.
            response.setContentType(String.format("text/xml; charset=\"%s\"",
                    charset.name()));
            OutputStream out = response.getOutputStream();

            OutputStreamWriter osw = new OutputStreamWriter(out, charset);
            osw.write(String.format(
                    "<?xml version='1.0' encoding='%s' standalone='yes'?>%n",
                    charset.name()));

            XMLWriter xml = XMLWriterFactory.newWriter(osw);
            xml.startElement("ImageFlowContent");
            // Code 1 means no flow is bound to the request, and code 2 means loading the images
            // threw. The value 0 means no error and is never written out.
            int errorCode = 0;
            String error = null;
            if (flow == null) {
                errorCode = 1;
                error = "Image Flow not active, reload page";
            }
            Image[] images = null;
            if (flow != null) {
                try {
                    // A loading failure is logged and turned into an Error element, so the client
                    // still gets a well-formed document.
                    images = flow.getImages();
                } catch (Exception e) {
                    logger.error("Could not load images", e);
                    errorCode = 2;
                    error = "Image Flow could not load images";
                }
            }

            if (error != null) {
                xml.startElement("Error");
                xml.addAttribute("Code", errorCode);
                xml.addText(error);
                xml.endElement();
            }

            // A null or empty image array produces no Images element, only the root element and
            // any Error.
            if (images != null && images.length > 0) {
                // images can only be non-null when flow is non-null, so flow is safe to
                // dereference here.
                URLHandler handler = flow.getDefinition().getURLHandler();
                String contextPath = request.getContextPath();


                xml.startElement("Images");
                xml.addAttribute("Count", images.length);

                for (Image image : images) {
                    xml.startElement("Image");
                    {
                        xml.startElement("Title");
                        xml.addText(image.getTitle());
                        xml.endElement();

                        xml.startElement("URL");
                        xml.addText(image.getURL());
                        xml.endElement();

                        // Without a URL handler the ContentURL element is still written, but its
                        // text is empty.
                        String url = "";
                        if (handler != null) {
                            Map<String, String> parameters = image.getParameters();
                            url = handler.getURL(contextPath, parameters);
                        }
                        xml.startElement("ContentURL");
                        xml.addText(url);
                        xml.endElement();
                    }
                    xml.endElement();
                }
                xml.endElement();
            }

            xml.endElement();
            xml.finish();

            osw.flush();
            osw.close();
        } finally {
            // Unbinding runs even if building the XML throws, so the flow is never left bound
            // after this request.
            if (flow != null) {
                flow.unbind(request);
            }
        }
        // Returning null means there is no forward, because the response has already been written.
        return null;
    }
}
