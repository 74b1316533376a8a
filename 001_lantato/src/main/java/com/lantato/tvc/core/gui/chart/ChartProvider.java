package com.lantato.tvc.core.gui.chart;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.gui.chart.config.ChartConfigDef;
import com.lantato.tvc.core.util.userdata.UserData;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Base for chart renderers; a provider is stored in the session between the action that configures
 * it and the action that renders it.
 */
public abstract class ChartProvider {

    /**
     * Must be set before either create method is called, since subclasses read locale and request
     * parameters from it.
     */
    private UserData userData;

    /**
     * Creates the chart and returns it in image format.
     *
     * @return Buffered image containing the chart.
     *
     * @throws TVCException If creation of the chart failed.
     */
    public abstract BufferedImage createImage() throws TVCException;

    /**
     * Creates the chart in SVG format and writes it to the given stream.
     *
     * @param out The stream to write the SVG image to.
     *
     * @throws IOException If writing the image failed.
     * @throws TVCException If creation of the chart failed.
     */
    public abstract void createSVGImage(final OutputStream out) throws IOException, TVCException;


    public final UserData getUserData() {
        return userData;
    }

    public final void setUserData(final UserData userData) {
        this.userData = userData;
    }

    /**
     * Must be set before either create method is called, since subclasses read all chart settings
     * from it.
     */
    private ChartConfigDef def;

    public final ChartConfigDef getChartConfig() {
        return def;
    }

    public final void setChartConfig(final ChartConfigDef def) {
        this.def = def;
    }

}
