package com.lantato.tvc.core.gui.common;

/**
 * Contract for describing a hyperlink object in the presentation layer. Objects
 * implementing this interface will provide parameters to a link-like component
 * such as the <code><html:link></code> tag, which converts the parameters of
 * this interface into a resource to which user interface elements should point.
 *
 */
public interface Hyperlink extends GUIObject
{
    /**
     * Returns the reference for this link. If no reference is available (i.e.
     * there <em>is</em> no link), <code>null</code> is returned.
     *
     * @return the href for this link, or <code>null</code>
     * @see    #getTargetLocation()
     */
    String getHref();

    /**
     * Returns the target location for this link.
     *
     * @return the target, could be <code>null</code>
     * @see    #getHref()
     * @see    TargetLocation
     */
    String getTargetLocation();

    /**
     * Returns wether the link should open a popup window or not.
     *
     * @return <code>true</code> if the link should use a popup, <code>false</code>
     *         otherwise
     */
    boolean getOpenPopup();

    /**
     * Returns wether the popup window should be modal or not. If a modal
     * popup window is opened, the current page cannot be used as long as
     * the popup window is open.
     *
     * @return <code>true</code> if the window should be modal, <code>false</code>
     *         if not.
     */
    boolean isPopupModal();

    /**
     * Specifies what the desired width of the popup window should be. This
     * is the inner width of the window, i.e. the page. The real window will
     * have decorations and toolbars, which makes it a little wider.
     * <p>
     * The <code>getWindowWidth</code> and <code>getWindowHeight</code> must
     * return zero or a positive number, both. A negative number (or zero) will cause
     * a default size to be used, which is implementation dependent (but is 700x600
     * pixels in the default implementation).
     *
     * @return the number of pixels the windows is desired to be, or a negative
     *         number to use the default with.
     */
    int getWindowWidth();

    /**
     * Specifies what the desired height of the popup window should be. This
     * is the inner height of the window, i.e. the page. The real window will
     * have decorations and toolbars, which makes it a little taller.
     * <p>
     * The <code>getWindowWidth</code> and <code>getWindowHeight</code> must
     * return zero or a positive number, both. A negative number (or zero) will cause
     * a default size to be used, which is implementation dependent (but is 700x600
     * pixels in the default implementation).
     *
     * @return the number of pixels the windows is desired to be, or a negative
     *         number to use the default with.
     */
    int getWindowHeight();

    /** Default width of a popup window. */
    int WINDOW_WIDTH_DEFAULT = 700;
    /** Default height of a popup window. */
    int WINDOW_HEIGHT_DEFAULT = 600;

}
