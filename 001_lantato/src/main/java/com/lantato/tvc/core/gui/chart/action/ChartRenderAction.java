/*
 * Writes the chart for the current request to the response as a PNG. The provider is found through
 * ChartAction.getChartProvider, which reads the session key from the chartDefKeyName request
 * parameter. The key that ChartAction stored as a request attribute therefore has to be sent back
 * as a parameter. Caching is turned off, and null is returned so no forward follows the written
 * image.
 */
package com.lantato.tvc.core.gui.chart.action;

import com.lantato.tvc.batik.ext.awt.image.codec.png.PNGEncodeParam;
import com.lantato.tvc.batik.ext.awt.image.codec.png.PNGImageEncoder;
import com.lantato.tvc.core.actions.NewTxAction;
import com.lantato.tvc.core.db.transaction.TxContext;
import com.lantato.tvc.core.gui.chart.ChartProvider;
import com.lantato.tvc.core.util.ResponseUtils;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.struts.action.ActionForm;
import com.lantato.tvc.struts.action.ActionForward;
import com.lantato.tvc.struts.action.ActionMapping;

import java.awt.image.BufferedImage;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Handles the rendering of the actual chart.
 *
 */
public class ChartRenderAction extends NewTxAction {

    private static final Logger logger = Logger.getLogger(ChartRenderAction.class);

    public ChartRenderAction() {
        super();
    }

    @Override
    public ActionForward execute(final TxContext txc, final ActionMapping mapping, final ActionForm form,
            final HttpServletRequest req, final HttpServletResponse resp) throws Exception {

        // This is null when the parameter is missing or nothing is stored under it, and the
        // response is then left empty.
        final ChartProvider provider = ChartAction.getChartProvider(req);

        if (provider != null) {
            ResponseUtils.turnOffCache(resp);

            // Failures while creating or encoding the image are logged, not rethrown, so the
            // action still returns normally.
            try {
                final BufferedImage image = provider.createImage();

                if (image != null) {
                    // The content type is set only once an image exists, so a null image leaves it
                    // unset.
                    resp.setContentType("image/png");
                    final PNGEncodeParam.RGB params = new PNGEncodeParam.RGB();

                    final PNGImageEncoder encoder = new PNGImageEncoder(resp.getOutputStream(), params);
                    encoder.encode(image);
                } else {
                    logger.error("Error creating chart, no chart image generated.");
                }
            } catch (final Exception e) {
                logger.error("Error creating chart", e);
            }
        }

        //Don't do any forwarding, we are done!
        return null;
    }
}
