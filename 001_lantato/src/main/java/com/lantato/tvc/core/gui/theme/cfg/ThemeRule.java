/*
 * Opens a Theme element by looking up its id in the map that is the digester root, creating and
 * storing a new ThemeImpl when absent, and pushing it so nested rules configure it; end pops it. A
 * repeated id reuses the stored theme, so later elements extend it and its basedOn is not read
 * again.
 */
package com.lantato.tvc.core.gui.theme.cfg;

import com.lantato.tvc.commons.digester.Rule;
import com.lantato.tvc.core.gui.theme.impl.ThemeImpl;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Level;
import com.lantato.tvc.log4j.Logger;

import java.util.Map;

import org.xml.sax.Attributes;

public class ThemeRule extends Rule {

    private static final Logger logger = Logger.getLogger(ThemeRule.class);

    @Override
    public void begin(String namespace, String name, Attributes attributes) throws Exception {
        String id = attributes.getValue("id");

        if (StringUtils.isOnlyWhitespaceOrEmpty(id)) {
            throw new Exception("No id on Theme element!");
        }

        // The digester root must be a Map from theme id to ThemeImpl.
        Map<String, ThemeImpl> themes = (Map<String, ThemeImpl>) getDigester().getRoot();

        ThemeImpl t = themes.get(id);

        if (t == null) {

            if (logger.isEnabledFor(Level.WARN)) {
                logger.warn("The theme with the specified id does not exist [id=" + id + "]");
            }

            // A new theme is stored after the base lookup, so it never resolves to itself as its
            // own base.
            t = new ThemeImpl(id);

            ThemeImpl baseTheme = null;

            String basedOn = attributes.getValue("basedOn");

            if (!StringUtils.isOnlyWhitespaceOrEmpty(basedOn)) {
                baseTheme = themes.get(basedOn);
            }

            // An absent, blank or unknown basedOn falls back to classic; if classic is not yet in
            // the map, the base stays null.
            if (baseTheme == null) {
                baseTheme = themes.get("classic");
            }

            t.setBaseTheme(baseTheme);

            themes.put(id, t);
        }

        getDigester().push(t);
    }

    @Override
    public void end(String namespace, String name) throws Exception {
        getDigester().pop();
    }
}
