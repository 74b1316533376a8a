/*
 * Digester rule base that turns a theme config element into an Artifact and attaches it to the
 * object on top of the digester stack. Under a Theme, the artifact is registered under the
 * element's id; under an ArtifactCollection, it is appended. The new artifact is pushed in begin
 * so that body can hand the trimmed element text to setContent, and end pops it again, keeping the
 * stack balanced for the next sibling. Subclasses supply createArtifact and may override
 * setContent.
 */
package com.lantato.tvc.core.gui.theme.cfg;

import com.lantato.tvc.commons.digester.Rule;
import com.lantato.tvc.core.gui.theme.Artifact;
import com.lantato.tvc.core.gui.theme.Theme;
import com.lantato.tvc.core.gui.theme.impl.ArtifactCollection;
import com.lantato.tvc.core.gui.theme.impl.ThemeImpl;
import com.lantato.tvc.core.util.StringUtils;

import org.xml.sax.Attributes;

public abstract class ArtifactRule extends Rule {

    /**
     * Kept as final no-ops so only the namespace-aware begin and end below do the work.
     */
    @Override
    public final void begin(Attributes attributes) throws Exception {
    }

    @Override
    public final void end() throws Exception {
    }

    @Override
    public final void begin(String namespace, String name, Attributes attributes) throws Exception {
        Object top = getDigester().peek();
        Artifact artifact = null;

        if (top instanceof Theme) {
            String id = attributes.getValue("id");

            // An id is required only under a Theme, where it becomes the lookup key; artifacts
            // inside a collection are added without one.
            if (StringUtils.isOnlyWhitespaceOrEmpty(id)) {
                throw new Exception("No id on '" + name + "' element!");
            }

            Theme t = (Theme) getDigester().peek();
            artifact = createArtifact(t, attributes);

            if (artifact == null) {
                throw new NullPointerException("No artifact created??");
            }

            ((ThemeImpl) t).addArtifact(id, artifact);
            getDigester().push(artifact);
        } else if (top instanceof ArtifactCollection) {
            // No theme is passed here, so an artifact created at this level is built with a null
            // theme.
            artifact = createArtifact(null, attributes);

            if (artifact == null) {
                throw new NullPointerException("No artifact created??");
            }

            ArtifactCollection ac = (ArtifactCollection) top;
            ac.add(artifact);
            getDigester().push(artifact);
        } else {
            throw new IllegalStateException("should not happen...");
        }
    }

    protected String getHrefOrSrc(Attributes attributes) {
        String href = attributes.getValue("href");

        if (href == null) {
            href = attributes.getValue("src");
        }

        return href;
    }

    @Override
    public void body(String namespace, String name, String text) throws Exception {
        // Blank or whitespace-only text leaves the artifact as createArtifact built it.
        if (!StringUtils.isOnlyWhitespaceOrEmpty(text)) {
            setContent((Artifact) getDigester().peek(), text.trim());
        }
    }

    protected abstract Artifact createArtifact(Theme theme, Attributes attributes);

    protected void setContent(Artifact artifact, String content) {
    }

    @Override
    public final void end(String namespace, String name) throws Exception {
        getDigester().pop();
    }
}
