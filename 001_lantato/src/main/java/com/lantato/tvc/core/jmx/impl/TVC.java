/*
 * JMX controls for runtime settings. Production mode and startup time are read from TVCSystem, and
 * tracing is toggled through Tracer. The root log level is read and set through TVCLogManager, and
 * the TVCLA flag is switched on or off. Log levels cross JMX as plain strings that fromLogLevel
 * and toLogLevel translate, with unrecognised text mapped to FATAL. The trace and audit changes
 * read the flag back after changing it and log that state at info on the root logger, so the log
 * records what actually took effect.
 */
package com.lantato.tvc.core.jmx.impl;

import com.lantato.tvc.core.TVCLA;
import com.lantato.tvc.core.TVCLogManager;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.Tracer;
import com.lantato.tvc.core.jmx.MBeanAttributeName;
import com.lantato.tvc.core.jmx.MBeanName;
import com.lantato.tvc.core.jmx.MBeanOperationDescription;
import com.lantato.tvc.core.jmx.MBeanParamDescription;
import com.lantato.tvc.core.jmx.MBeanParamName;
import com.lantato.tvc.core.jmx.StdMBean;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Level;
import com.lantato.tvc.log4j.Logger;

import java.util.Date;

@MBeanName("General")
@StdMBean(TVCMBean.class)
public class TVC implements TVCMBean
{
    
    @Override
    @MBeanAttributeName("Production Mode")
    public boolean isProductionMode() {
        return TVCSystem.getInstance().isProductionMode();
    }
    
    @Override
    @MBeanAttributeName("Startup Time")
    public Date getStartupTime() {
        // The stored time is interpreted as milliseconds since the epoch, as Date(long) expects,
        // and a new Date is built on each call.
        return new Date(TVCSystem.getInstance().getStartupTime());
    }
    
    @Override
    @MBeanAttributeName("Trace Enabled")
    public boolean isTraceEnabled() {
        return Tracer.isTraceEnabled();
    }
    
    @Override
    @MBeanParamDescription("enabled")
    @MBeanParamName("enabled")
    public void setTraceEnabled(final boolean enabled) {
        Tracer.setTraceEnabled(enabled);
        TVCLogManager.getTVCRootLogger().info("Trace is now " + (Tracer.isTraceEnabled() ? "enabled" : "disabled"));
    }
    
    @Override
    @MBeanAttributeName("Log Level")
    public String getLogLevel() {
        return toLogLevel(TVCLogManager.getRootLevel());
    }
    
    @Override
    @MBeanParamDescription("level")
    @MBeanParamName("level")
    public void setLogLevel(final String level) {
        // An unknown or blank name is not rejected but applied as FATAL. For example, "verbose"
        // silences everything below FATAL.
        TVCLogManager.setRootLevel(fromLogLevel(level));
    }
    
    @Override
    @MBeanAttributeName("License Audit Enabled")
    public boolean isLicenseAuditEnabled() {
        return TVCLA.isEnabled();
    }
    
    @Override
    @MBeanOperationDescription("Enables the license audit")
    public void enableLicenseAudit() {
        TVCLA.enable();
        TVCLogManager.getTVCRootLogger().info("License audit is now " + (TVCLA.isEnabled() ? "enabled" : "disabled"));
    }
    
    @Override
    @MBeanOperationDescription("Disables the license audit")
    public void disableLicenseAudit() {
        TVCLA.disable();
        TVCLogManager.getTVCRootLogger().info("License audit is now " + (TVCLA.isEnabled() ? "enabled" : "disabled"));
    }

    @Override
    @MBeanOperationDescription("Adds a marker in the log")
    public void addLogMarker() {
        final Logger l = TVCLogManager.getTVCRootLogger();
        // Left-padding an empty string to length 30 with '-' yields a run of 30 dashes on each
        // side of the label.
        final String dashes = StringUtils.leftpad("", 30, '-');
        final String msg = "\n\n\n\n\n" + dashes + " Log Marker " + dashes + "\n\n\n\n\n";
        // When info is disabled the marker is written at fatal instead, so it still appears at any
        // level other than OFF.
        if (l.isInfoEnabled()) {
            l.info(msg);
        }
        else {
            l.fatal(msg);
        }
    }
    
    /**
     * Matches off, debug, info, warn and error regardless of case. Null, blank or any other text,
     * including "fatal" and "trace", yields FATAL. For example, "Warn" is lower-cased to "warn"
     * and returns WARN.
     */
    private static Level fromLogLevel(String l) {
        if (!StringUtils.isOnlyWhitespaceOrEmpty(l)) {
            l = l.toLowerCase();
            if ("off".equals(l)) {
                return Level.OFF;
            }
            if ("debug".equals(l)) {
                return Level.DEBUG;
            }
            if ("info".equals(l)) {
                return Level.INFO;
            }
            if ("warn".equals(l)) {
                return Level.WARN;
            }
            if ("error".equals(l)) {
                return Level.ERROR;
            }
        }
        return Level.FATAL;
    }
    
    /**
     * TRACE and ALL collapse to "Debug", so a value read here and written back through setLogLevel
     * sets DEBUG. Null and unlisted levels read as "Fatal".
     */
    private static String toLogLevel(final Level l) {
        if (l != null) {
            if (l == Level.OFF) {
                return "Off";
            }
            if (l == Level.DEBUG || l == Level.TRACE || l == Level.ALL) {
                return "Debug";
            }
            if (l == Level.INFO) {
                return "Info";
            }
            if (l == Level.WARN) {
                return "Warn";
            }
            if (l == Level.ERROR) {
                return "Error";
            }
        }
        return "Fatal";
    }
}
