/*
 * Supplies the BrowserCheckTag test: the check holds when the detector's isMozilla returns true.
 */
package com.lantato.tvc.core.taglib;

import com.lantato.tvc.core.util.UserAgentDetector;

public class IsMozillaTag extends BrowserCheckTag
{
  private static final long serialVersionUID = 1L;

  protected boolean isOk(UserAgentDetector detector)
  {
    return detector.isMozilla();
  }
}
