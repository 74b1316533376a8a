/*
 * Base for artifacts backed by a single Resource supplied by the subclass, which this class
 * renders and validates.
 */
package com.lantato.tvc.core.gui.theme.impl;

import com.lantato.tvc.core.gui.resource.Resource;
import com.lantato.tvc.core.gui.resource.ResourceRef;
import com.lantato.tvc.core.gui.theme.Artifact;
import com.lantato.tvc.core.gui.theme.ResourceResolver;
import com.lantato.tvc.core.gui.theme.Validateable;
import com.lantato.tvc.core.gui.theme.ValidationCallback;
import com.lantato.tvc.core.html.io.HtmlWriter;

import javax.servlet.http.HttpServletRequest;

public abstract class ResourceArtifact implements Artifact, Validateable {

    public void validate(ResourceResolver res, ValidationCallback listener) {
        Resource r = getResource();

        // Only referenced resources are checked, so inline ones always pass; a src for which the
        // resolver returns null is reported to the listener.
        if (r instanceof ResourceRef) {
            ResourceRef rr = (ResourceRef) r;

            if (res.getResource(rr.getSrc()) == null) {
                listener.missingResource(rr.getSrc());
            }
        }
    }

    public void include(HttpServletRequest req, HtmlWriter out) {
        Resource resource = getResource();

        // An artifact whose setters were never called renders nothing.
        if (resource != null) {
            resource.include(req, out);
        }
    }

    protected abstract Resource getResource();
}
