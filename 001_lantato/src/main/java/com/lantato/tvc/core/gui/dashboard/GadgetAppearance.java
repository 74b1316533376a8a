/*
 * Describes how one gadget reference appears in a view: its column span, and optional title, color
 * and height overrides. The values are set only by the constructors and read back through getters.
 */
package com.lantato.tvc.core.gui.dashboard;

public class GadgetAppearance {

    private String gadgetRef;
    private int columnSpan;
    private String title;
    private GadgetColor color;
    private int height;

    public GadgetAppearance(String gadgetRef, int columnSpan) {
        // This short form leaves title and color null and height 0.
        this(gadgetRef, columnSpan, null, null, 0);
    }

    public GadgetAppearance(String gadgetRef, int columnSpan, String title,
            GadgetColor color, int height) {
        this.gadgetRef = gadgetRef;
        this.columnSpan = columnSpan;
        this.title = title;
        this.color = color;
        this.height = height;
    }

    public String getGadgetRef() {
        return gadgetRef;
    }

    public int getColumnSpan() {
        return columnSpan;
    }

    public String getTitle() {
        return title;
    }

    public GadgetColor getColor() {
        return color;
    }

    public int getHeight() {
        return height;
    }
}
