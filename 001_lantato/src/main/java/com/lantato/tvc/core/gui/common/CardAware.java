/*
 * Adds card settings to a hyperlink: an open flag, width, ID, title, reload flag and load script.
 */
package com.lantato.tvc.core.gui.common;

public interface CardAware extends Hyperlink {
    boolean getOpenCard();

    int getCardWidth();

    String getCardID();

    String getCardTitle();

    boolean getCardReloadable();

    String getCardLoadScript();
}
