/*
 * Theme artifact for a script, holding either a referenced or an inline resource; each setter
 * replaces the resource, so the last call wins.
 */
package com.lantato.tvc.core.gui.theme.impl;

import com.lantato.tvc.core.gui.resource.JavaScript;
import com.lantato.tvc.core.gui.resource.JavaScriptRef;
import com.lantato.tvc.core.gui.resource.Resource;
import com.lantato.tvc.core.util.StringUtils;

public class Javascript extends ResourceArtifact {

    private Resource resource;

    @Override
    public Resource getResource() {
        return resource;
    }

    public void setHref(String href) {
        this.resource = new JavaScriptRef(href);
    }

    public void setCode(String code) {
        this.resource = new JavaScript(code);
    }

    /**
     * Flattens inline code by removing newlines, e.g. "a();\nb();" gives js:a();b();, and prints
     * just js: when no resource is set.
     */
    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();
        s.append("js:");

        Resource r = getResource();

        if (r instanceof JavaScript) {
            s.append(StringUtils.replace(((JavaScript) resource).getCode(), "\n", ""));
        } else if (r instanceof JavaScriptRef) {
            s.append(((JavaScriptRef) resource).getSrc());
        }

        return s.toString();
    }
}
