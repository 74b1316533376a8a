package com.lantato.tvc.core.taglib;

import com.lantato.tvc.core.util.UserAgentDetector;

/**
 * A tag that includes content if the browser version is at least the given version.
 */
public class BrowserVersionCheckTag extends BrowserCheckTag {

    private static final long serialVersionUID = 1L;

    private float version;

    /**
     * Gets the version that should match
     * 
     * @return version
     */
    public float getVersion() {
        return this.version;
    }

    /**
     * Sets the version that should match
     * 
     * @param version
     */
    public void setVersion(final float version) {
        this.version = version;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lantato.tvc.core.taglib.BrowserCheckTag#reset()
     */
    protected void reset() {
        // Negative, so a reused instance without the attribute matches every browser.
        this.version = -1;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lantato.tvc.core.taglib.BrowserCheckTag#isOk(com.lantato.tvc.core.util.UserAgentDetector)
     */
    protected boolean isOk(final UserAgentDetector detector) {
        // A version of zero or below matches any browser. Example: version 8 matches a browser
        // version of 8.0 or higher.
        return (version <= 0 ? true : detector.getBrowserVersion() >= version);
    }
}
