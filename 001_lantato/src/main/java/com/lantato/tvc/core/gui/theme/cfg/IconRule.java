/*
 * Registers an icon on the Theme at the top of the digester stack, keyed by the element's required
 * id and built from its type, iconClass and src attributes.
 */
package com.lantato.tvc.core.gui.theme.cfg;

import com.lantato.tvc.commons.digester.Rule;
import com.lantato.tvc.core.gui.theme.Icon;
import com.lantato.tvc.core.gui.theme.Theme;
import com.lantato.tvc.core.gui.theme.impl.IconImpl;
import com.lantato.tvc.core.gui.theme.impl.ThemeImpl;
import com.lantato.tvc.core.util.StringUtils;

import org.xml.sax.Attributes;

public class IconRule extends Rule {

    public final void begin(String namespace, String name, Attributes attributes) throws Exception {
        String id = attributes.getValue("id");

        if (StringUtils.isOnlyWhitespaceOrEmpty(id)) {
            throw new Exception("No id on image element!");
        }

        Theme t = (Theme) getDigester().peek();
        // Nothing is pushed, so the Theme stays on top for the element's siblings; an absent type
        // attribute reaches IconType.parse as null.
        Icon.IconType iconType = Icon.IconType.parse(attributes.getValue("type"));
        String iconClass = attributes.getValue("iconClass");
        String imgSrc = attributes.getValue("src");

        ((ThemeImpl) t).addIcon(id, new IconImpl(iconType, iconClass, imgSrc));
    }
}
