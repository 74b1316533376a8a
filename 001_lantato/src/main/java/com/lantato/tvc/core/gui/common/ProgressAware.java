/*
 * Adds to a hyperlink whether to show progress and which progress message to show.
 */
package com.lantato.tvc.core.gui.common;

public interface ProgressAware extends Hyperlink
{
    boolean getShowProgress();

    String getProgressMessage();
}
