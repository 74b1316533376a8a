/*
 * The management interface TVC implements: read-only mode and time attributes, settable trace flag
 * and log level, and no-argument operations for the log marker and license audit.
 */
package com.lantato.tvc.core.jmx.impl;

import java.util.Date;

public interface TVCMBean
{
    /** Returns true if TVC is running in production mode */
    boolean isProductionMode();
    
    Date getStartupTime();

    boolean isTraceEnabled();
    
    void setTraceEnabled(boolean enableTrace);
    
    String getLogLevel();
    
    void setLogLevel(String level);
    
    void addLogMarker();

    boolean isLicenseAuditEnabled();
    
    void enableLicenseAudit();

    void disableLicenseAudit();
}
