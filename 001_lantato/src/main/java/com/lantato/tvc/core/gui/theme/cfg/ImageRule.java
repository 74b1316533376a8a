/*
 * Registers an image on the Theme at the top of the digester stack, under the element's required
 * id, built from a location and optional size attributes; nothing is pushed.
 */
package com.lantato.tvc.core.gui.theme.cfg;

import com.lantato.tvc.commons.digester.Rule;
import com.lantato.tvc.core.gui.theme.Theme;
import com.lantato.tvc.core.gui.theme.impl.ImageImpl;
import com.lantato.tvc.core.gui.theme.impl.ThemeImpl;
import com.lantato.tvc.core.util.StringUtils;

import org.xml.sax.Attributes;

public class ImageRule extends Rule {

    public final void begin(String namespace, String name, Attributes attributes) throws Exception {
        String id = attributes.getValue("id");

        if (StringUtils.isOnlyWhitespaceOrEmpty(id)) {
            throw new Exception("No id on image element!");
        }

        Theme t = (Theme) getDigester().peek();
        String href = attributes.getValue("href");

        // href wins when both are given; src is read only when href is absent.
        if (href == null) {
            href = attributes.getValue("src");
        }

        // -1 is the fallback passed to parseInt when reading each optional size attribute.
        int width = StringUtils.parseInt(attributes.getValue("width"), -1);
        int height = StringUtils.parseInt(attributes.getValue("height"), -1);

        ((ThemeImpl) t).addImage(id, new ImageImpl(href, width, height));
    }
}
