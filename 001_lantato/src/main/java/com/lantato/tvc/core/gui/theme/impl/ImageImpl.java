package com.lantato.tvc.core.gui.theme.impl;

import com.lantato.tvc.core.gui.resource.ResourceUtils;
import com.lantato.tvc.core.gui.theme.Image;

import javax.servlet.http.HttpServletRequest;

/**
 * Image of a theme; a width or height of -1 means the size is not given.
 */
public class ImageImpl implements Image {

    private final String src;
    private final int width;
    private final int height;

    public ImageImpl(String src, int width, int height) {
        this.src = src;
        this.width = width;
        this.height = height;
    }

    @Override
    public String getSrc() {
        return src;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    /**
     * The src is resolved like other resources, see {@link ResourceUtils#getURL(HttpServletRequest, String)}.
     */
    @Override
    public String getURL(HttpServletRequest req) {
        return ResourceUtils.getURL(req, src);
    }

    @Override
    public String toString() {
        // An unknown size shows as -1, e.g. "image:a.png (-1x-1)".
        return "image:" + src + " (" + width + "x" + height + ")";
    }
}
