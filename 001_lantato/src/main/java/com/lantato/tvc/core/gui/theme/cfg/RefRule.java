package com.lantato.tvc.core.gui.theme.cfg;

import com.lantato.tvc.commons.digester.Rule;
import com.lantato.tvc.core.gui.theme.impl.ArtifactCollection;
import com.lantato.tvc.core.util.StringUtils;

import org.xml.sax.Attributes;

/**
 * Adds a reference, by id, to another artifact of the theme to the collection on top of the
 * stack; the reference is resolved each time the collection is included.
 */
public class RefRule extends Rule {

    @Override
    public void begin(String namespace, String name, Attributes attributes) throws Exception {
        // The id is checked while reading, so a bad reference fails at load time rather than when
        // the collection is included.
        String id = attributes.getValue("id");

        if (StringUtils.isOnlyWhitespaceOrEmpty(id)) {
            throw new Exception("No id on '" + name + "' element!");
        }

        ((ArtifactCollection) getDigester().peek()).add(id);
    }
}
