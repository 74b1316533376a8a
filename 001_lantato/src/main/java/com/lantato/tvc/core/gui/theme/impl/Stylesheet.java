/*
 * Theme artifact for a stylesheet, holding a referenced sheet after setHref or inline CSS after
 * setContent; whichever setter runs last replaces the other.
 */
package com.lantato.tvc.core.gui.theme.impl;

import com.lantato.tvc.core.gui.resource.Resource;
import com.lantato.tvc.core.gui.resource.StyleSheet;
import com.lantato.tvc.core.gui.resource.StyleSheetRef;
import com.lantato.tvc.core.util.StringUtils;

public class Stylesheet extends ResourceArtifact {

    private Resource resource;

    public void setHref(String href) {
        this.resource = new StyleSheetRef(href);
    }

    public void setContent(String code) {
        this.resource = new StyleSheet(code);
    }

    @Override
    protected Resource getResource() {
        return resource;
    }

    /**
     * Inline CSS loses its newlines, e.g. "a{}\nb{}" gives stylesheet:a{}b{}; a reference prints
     * its src, and an unset resource prints only the prefix.
     */
    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();
        s.append("stylesheet:");

        Resource r = getResource();

        if (r instanceof StyleSheet) {
            s.append(StringUtils.replace(((StyleSheet) resource).getCode(), "\n", ""));
        } else if (r instanceof StyleSheetRef) {
            s.append(((StyleSheetRef) resource).getSrc());
        }

        return s.toString();
    }
}
