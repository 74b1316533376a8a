/*
 * An ordered group of artifacts that includes and validates its members in the order they were
 * added. Each member is an Item: either a direct artifact or a reference by id that is resolved
 * against the owning theme every time it is used. A referenced artifact may therefore be
 * registered after the collection, and an unresolved id is skipped.
 */
package com.lantato.tvc.core.gui.theme.impl;

import com.lantato.tvc.core.gui.theme.Artifact;
import com.lantato.tvc.core.gui.theme.ResourceResolver;
import com.lantato.tvc.core.gui.theme.Theme;
import com.lantato.tvc.core.gui.theme.Validateable;
import com.lantato.tvc.core.gui.theme.ValidationCallback;
import com.lantato.tvc.core.html.io.HtmlWriter;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class ArtifactCollection implements Artifact, Validateable {

    /**
     * Skips a null artifact on include, and validates only artifacts that are Validateable.
     */
    private static abstract class Item {
        protected abstract Artifact getArtifact();

        protected void include(HttpServletRequest req, HtmlWriter out) {
            Artifact a = getArtifact();
            if (a != null) {
                a.include(req, out);
            }
        }

        protected void validate(ResourceResolver res, ValidationCallback listener) {
            Artifact a = getArtifact();
            if (a instanceof Validateable) {
                ((Validateable) a).validate(res, listener);
            }
        }
    }

    private static class RefItem extends Item {
        private final String id;
        private final Theme theme;

        private RefItem(Theme theme, String id) {
            this.theme = theme;
            this.id = id;
        }

        /**
         * Resolved on each call rather than cached, so it reflects the theme's artifacts at the
         * time of use.
         */
        protected Artifact getArtifact() {
            return theme.getArtifact(id);
        }
    }

    private static class ArtifactItem extends Item {
        private final Artifact artifact;

        private ArtifactItem(Artifact artifact) {
            this.artifact = artifact;
        }

        protected Artifact getArtifact() {
            return artifact;
        }
    }

    private final List<Item> resources = new ArrayList<Item>();
    private final Theme theme;

    public ArtifactCollection(Theme theme) {
        this.theme = theme;
    }

    public void add(Artifact artifact) {
        resources.add(new ArtifactItem(artifact));
    }

    /**
     * Stores only the id; the lookup is deferred to include, validate and toString.
     */
    public void add(String id) {
        resources.add(new RefItem(theme, id));
    }

    public void include(HttpServletRequest req, HtmlWriter out) {
        for (Item item : resources) {
            item.include(req, out);
        }
    }

    public void validate(ResourceResolver res, ValidationCallback listener) {
        for (Item item : resources) {
            item.validate(res, listener);
        }
    }

    /**
     * Lists resolved members separated by commas, omitting unresolved references; e.g. a script
     * a.js, a missing ref and a stylesheet b.css give collection:[js:a.js,stylesheet:b.css].
     */
    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();
        s.append("collection:[");
        boolean first = true;
        for (Item item : resources) {
            Artifact a = item.getArtifact();
            if (a != null) {
                // The flag is cleared only after a printed member, so a skipped leading item
                // leaves no stray comma.
                if (!first) {
                    s.append(",");
                }
                first = false;
                s.append(a.toString());
            }
        }
        s.append("]");
        return s.toString();
    }
}
