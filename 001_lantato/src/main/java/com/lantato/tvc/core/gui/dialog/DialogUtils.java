/*
 * Supplies the theme images for the dialog page buttons, each looked up by its own theme key with
 * a fixed fallback path under /tvc/core/images/buttons.
 */
package com.lantato.tvc.core.gui.dialog;

import com.lantato.tvc.core.gui.theme.Image;
import com.lantato.tvc.core.gui.theme.ThemeManager;

public class DialogUtils
{
  public static Image getDoneImage()
  {
    // Width and height of -1 leave the size unset, and image rendering skips those attributes when
    // they hold -1.
    return ThemeManager.current().getImage("dialog-page-done", "/tvc/core/images/buttons/done.gif", -1, -1);
  }

  public static Image getCancelImage()
  {
    return ThemeManager.current().getImage("dialog-page-cancel", "/tvc/core/images/buttons/cancel.gif", -1, -1);
  }
  
  public static Image getCloseImage()
  {
    // Close shares the cancel fallback image, so the two buttons look alike unless a theme defines
    // dialog-page-close.
    return ThemeManager.current().getImage("dialog-page-close", "/tvc/core/images/buttons/cancel.gif", -1, -1);
  }
  
  public static Image getNextImage()
  {
    return ThemeManager.current().getImage("dialog-page-next", "/tvc/core/images/buttons/next.gif", -1, -1);
  }
  
  public static Image getPreviousImage()
  {
    return ThemeManager.current().getImage("dialog-page-previous", "/tvc/core/images/buttons/prev.gif", -1, -1);
  }
  
  public static Image getApplyImage()
  {
    return ThemeManager.current().getImage("dialog-page-apply", "/tvc/core/images/buttons/apply.gif", -1, -1);
  }

}
