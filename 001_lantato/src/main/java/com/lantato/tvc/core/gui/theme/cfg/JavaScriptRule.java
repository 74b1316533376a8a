/*
 * Builds Javascript artifacts for Script elements. The href or src attribute makes a referenced
 * script, and non-blank body text then replaces it with inline code, because setCode overwrites
 * whatever setHref stored.
 */
package com.lantato.tvc.core.gui.theme.cfg;

import com.lantato.tvc.core.gui.theme.Artifact;
import com.lantato.tvc.core.gui.theme.Theme;
import com.lantato.tvc.core.gui.theme.impl.Javascript;

import org.xml.sax.Attributes;

public class JavaScriptRule extends ArtifactRule {

    @Override
    protected Artifact createArtifact(Theme theme, Attributes attributes) {
        Javascript js = new Javascript();

        String href = getHrefOrSrc(attributes);
        if (href != null) {
            js.setHref(href);
        }

        return js;
    }

    @Override
    protected void setContent(Artifact artifact, String content) {
        ((Javascript) artifact).setCode(content);
    }
}
