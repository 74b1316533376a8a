package com.lantato.tvc.core.gui.chart.taglib;

import com.lantato.tvc.core.util.ActionUtils;
import com.lantato.tvc.core.util.StringUtils;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Writes an image element pointing at the chart render action.
 */
public class WriteChartImgTag extends TagSupport {
    private static final long serialVersionUID = 1L;

    /** Key of the chart definition to render. */
    private String chartKey;

    /**
     * @return Chart key.
     */
    public String getChartKey() {
        return this.chartKey;
    }

    /**
     * Sets chart key.
     * @param key Chart key.
     */
    public void setChartKey(String key) {
        this.chartKey = key;
    }

    /** {@inheritDoc} */
    @Override
    public int doStartTag() throws JspException {
        HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();

        String key = getChartKey();

        if (key != null) {
            // Only a non-null key produces output. With no key nothing is written and the tag
            // renders as empty.
            StringBuffer href = new StringBuffer();
            href.append(ActionUtils.getActionURL(request, "/chartRender"));
            href.append('/');
            // timestamp in the path keeps the browser from caching the image
            href.append(System.currentTimeMillis());
            href.append(".png?");
            href.append("chartDefKeyName");
            href.append(("="));
            // The key is appended as it stands, without URL encoding.
            href.append(key);

            StringBuilder s = new StringBuilder();
            s.append("<img id=\"chartImg\" src=\"");
            // Only the href is XML-escaped, so an ampersand or quote in the key cannot break the
            // src attribute.
            s.append(StringUtils.escapeXML(href.toString()));
            s.append("\" border=0 class=\"chart\">");
            try {
                pageContext.getOut().write(s.toString());
            } catch (IOException ioe) {
                // The cause is not chained, so the original IOException is lost.
                throw new JspException("error writing table name");
            }
        }

        // Any body of the tag is ignored.
        return (SKIP_BODY);
    }
}
