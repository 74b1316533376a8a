package com.lantato.tvc.core.taglib;

import com.lantato.tvc.core.db.MxVersion;
import com.lantato.tvc.core.db.aef.misc.AppInfo;
import com.lantato.tvc.log4j.Logger;

import javax.servlet.jsp.JspException;

/**
 * A Version Switch Tag
 */
public class AEFVersionSwitchTag extends VersionSwitchTag {

    private static final long serialVersionUID = 1L;

    private static final Logger logger = Logger.getLogger(AEFVersionSwitchTag.class);

    // the missing AEF version is only logged once
    private static boolean logVersionError = true;

    /*
     * (non-Javadoc)
     * 
     * @see com.lantato.tvc.core.taglib.VersionSwitchTag#currentVersion()
     */
    @Override
    public MxVersion currentVersion() throws JspException {

        // check aef's version
        MxVersion current = null;
        // Both getFramework() and getVersion() may yield null; either case falls through to the
        // server version below.
        final AppInfo aef = AppInfo.getFramework();
        if (aef != null) {
            current = aef.getVersion();
        }

        // is the fallback appropriate?
        if (current == null) {
            // log we failed to get the aef version
            if (logVersionError) {
                // Double-checked under the class lock, so concurrent requests log this at most
                // once. The outer check keeps later calls from taking the lock.
                synchronized (AEFVersionSwitchTag.class) {
                    if (logVersionError) {
                        logger.error("Failed to get AEF version, using server version instead.");
                        logVersionError = false;
                    }
                }
            }
            // try and fallback
            current = MxVersion.current();
        }

        // Reached only when neither AEF nor the server gives a version; the switch cannot pick a
        // branch without one.
        if (current == null) {
            final String msg = "Failed to get current version";
            if (logger.isDebugEnabled()) {
                logger.debug(msg);
            }
            throw new JspException(msg);
        }
        return current;
    }
}
