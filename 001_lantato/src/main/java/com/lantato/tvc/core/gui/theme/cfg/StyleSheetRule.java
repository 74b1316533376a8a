/*
 * Builds Stylesheet artifacts at theme level or inside a collection. The href or src attribute
 * yields a referenced sheet, and non-blank body text then replaces it with inline content via
 * setContent.
 */
package com.lantato.tvc.core.gui.theme.cfg;

import com.lantato.tvc.core.gui.theme.Artifact;
import com.lantato.tvc.core.gui.theme.Theme;
import com.lantato.tvc.core.gui.theme.impl.Stylesheet;

import org.xml.sax.Attributes;

public class StyleSheetRule extends ArtifactRule {

    @Override
    protected Artifact createArtifact(Theme theme, Attributes attributes) {
        Stylesheet s = new Stylesheet();

        String src = getHrefOrSrc(attributes);
        if (src != null) {
            s.setHref(src);
        }

        return s;
    }

    @Override
    protected void setContent(Artifact artifact, String content) {
        ((Stylesheet) artifact).setContent(content);
    }
}
