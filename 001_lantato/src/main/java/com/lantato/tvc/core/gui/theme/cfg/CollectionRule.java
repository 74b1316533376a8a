/*
 * Creates an empty ArtifactCollection bound to the current theme; ArtifactRule then registers and
 * pushes it, so nested elements are added to it.
 */
package com.lantato.tvc.core.gui.theme.cfg;

import com.lantato.tvc.core.gui.theme.Artifact;
import com.lantato.tvc.core.gui.theme.Theme;
import com.lantato.tvc.core.gui.theme.impl.ArtifactCollection;

import org.xml.sax.Attributes;

public class CollectionRule extends ArtifactRule {

    @Override
    protected Artifact createArtifact(Theme theme, Attributes attributes) {
        return new ArtifactCollection(theme);
    }
}
