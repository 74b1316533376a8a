/*
 * Renders, where the tag appears in a JSP page, an inline script that defines the request locale
 * and that locale's calendar settings. It then writes references to the fixed date-picker scripts
 * and stylesheet. doStartTag gathers the variables into an ordered map and turns them into a
 * JavaScript resource with getScriptResource. It includes that script first and the static
 * resources after it, and the tag body is skipped.
 */
package com.lantato.tvc.core.taglib;

import com.lantato.tvc.core.gui.resource.JavaScript;
import com.lantato.tvc.core.gui.resource.JavaScriptRef;
import com.lantato.tvc.core.gui.resource.Resource;
import com.lantato.tvc.core.gui.resource.ResourceUtils;
import com.lantato.tvc.core.gui.resource.StyleSheetRef;
import com.lantato.tvc.core.html.io.HtmlWriter;
import com.lantato.tvc.core.html.io.HtmlWriterFactory;
import com.lantato.tvc.core.html.io.ScriptWriter;
import com.lantato.tvc.core.util.calendar.CalendarSettings;

import java.io.StringWriter;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Add resources for the tvc.calendar taglib functionality.
 */
public class CalendarResourcesTag extends TagSupport {

    private static final long serialVersionUID = 1L;

    /**
     * An instance field despite its constant-style name; every tag instance passes these four
     * resources, in this listed order, to ResourceUtils.renderResources.
     */
    private final List<Resource> RESOURCES = Arrays.asList(
            new JavaScriptRef("/tvc/core/scripts/moment-with-locales.min.js"),
            new JavaScriptRef("/tvc/core/libs/pikaday/js/pikaday.js"),
            new StyleSheetRef("/tvc/core/libs/pikaday/css/pikaday.css"),
            new JavaScriptRef("/tvc/core/scripts/calendar.js"));

    @Override
    public int doStartTag() throws JspException {

        HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
        HtmlWriter writer = HtmlWriterFactory.newWriter(pageContext.getOut());

        // LinkedHashMap keeps insertion order, so LOCALE is declared before CALENDAR_SETTINGS in
        // the generated script.
        Map<String, Object> variables = new LinkedHashMap<>();
        // Locale.toString gives forms such as "en_US", or just "de" when there is no country.
        variables.put("LOCALE", request.getLocale().toString());

        // Add settings for the given Locale
        variables.put("CALENDAR_SETTINGS", CalendarSettings.getInstance().getSettings(request.getLocale()));

        // Add our JS containing the variables for the calendar
        getScriptResource(variables).include(request, writer);

        // Add all other resources as well
        ResourceUtils.renderResources(request, writer, RESOURCES);

        return SKIP_BODY;
    }

    /**
     * Builds the script text in memory: each map entry becomes one variable through ScriptWriter,
     * and finish is called before the buffer is read into a JavaScript resource.
     */
    private static Resource getScriptResource(Map<String, ? extends Object> properties) {

        StringWriter script = new StringWriter();
        ScriptWriter sw = new ScriptWriter(HtmlWriterFactory.newWriter(script), true);
        for (String property : properties.keySet()) {
            sw.addVar(property, properties.get(property));
        }

        sw.finish();

        return new JavaScript(script.toString());
    }
}
