/*
 * Read-only JMX view of server and database facts. The Matrix and AEF version getters read
 * MxVersion and AppInfo directly. Every other getter passes one ServerProperty constant to
 * getServerProperty. That method runs a TxManager action which opens a ServerVersion on the local
 * transaction context, reads the single value the constant selects, and closes it again. Failures
 * inside the action are swallowed and turn into the text "N/A", so the getters built on
 * getServerProperty hand the console a string rather than an exception or null.
 */
package com.lantato.tvc.core.jmx.impl;

import com.lantato.tvc.core.db.MxVersion;
import com.lantato.tvc.core.db.aef.misc.AppInfo;
import com.lantato.tvc.core.db.transaction.TxAction;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.jmx.MBeanAttributeName;
import com.lantato.tvc.core.jmx.MBeanName;
import com.lantato.tvc.core.jmx.StdMBean;

import matrix.db.Context;
import matrix.db.ServerVersion;

@MBeanName("ENOVIA Server Info")
@StdMBean(ENOVIAServerInfoMBean.class)
public class ENOVIAServerInfo implements ENOVIAServerInfoMBean
{
    /**
     * Each constant selects one ServerVersion getter in getServerProperty's switch. A constant
     * without a matching case falls out of the switch and is reported as "N/A".
     */
    private static enum ServerProperty {
        HOST, SERVER_TYPE, DBUSER, VERSION, DBDRIVER, DBDRIVERVERSION, DBSERVERNAME, DBSERVERVERSION
    }
    
    @Override
    @MBeanAttributeName("Matrix Version")
    public String getMatrixVersion() {
        return MxVersion.current().toString();
    }
    
    @Override
    @MBeanAttributeName("AEF Version")
    public String getAEFVersion() {
        final AppInfo framework = AppInfo.getFramework();
        // Reports "<N/A>" when no framework is registered, a different text from the "N/A" that
        // getServerProperty uses.
        return framework != null ? framework.getVersion().toString() : "<N/A>";
    }
    
    @Override
    @MBeanAttributeName("Host")
    public String getHost() {
        return getServerProperty(ServerProperty.HOST);
    }
    
    @Override
    @MBeanAttributeName("Server Type")
    public String getServerType() {
        return getServerProperty(ServerProperty.SERVER_TYPE);
    }
    
    @Override
    @MBeanAttributeName("Version")
    public String getVersion() {
        return getServerProperty(ServerProperty.VERSION);
    }
    
    @Override
    @MBeanAttributeName("DB User")
    public String getDBUser() {
        return getServerProperty(ServerProperty.DBUSER);
    }
    
    @Override
    @MBeanAttributeName("DB Driver")
    public String getDBDriver() {
        return getServerProperty(ServerProperty.DBDRIVER);
    }

    @Override
    @MBeanAttributeName("DB Driver Version")
    public String getDBDriverVersion() {
        return getServerProperty(ServerProperty.DBDRIVERVERSION);
    }
    
    @Override
    @MBeanAttributeName("DB Server Name")
    public String getDBServerName() {
        return getServerProperty(ServerProperty.DBSERVERNAME);
    }
    
    @Override
    @MBeanAttributeName("DB Server Version")
    public String getDBServerVersion() {
        return getServerProperty(ServerProperty.DBSERVERVERSION);
    }
    
    private static String getServerProperty(final ServerProperty what) {
        // The action fetches its Context through TxManager.getLocalTxContext, so it depends on
        // being run by TxManager rather than called directly. Null is passed as the second
        // argument.
        final String value = TxManager.doPrivilegedNoThrow(new TxAction<String>() {
            @Override
            public String run() throws Exception {
                ServerVersion sv = null;
                Context ctx = null;
                try {
                    ctx = TxManager.getLocalTxContext().getContext();
                    sv = new ServerVersion();
                    // open must succeed before any getter is called, and each getter takes the
                    // same context that was opened.
                    sv.open(ctx);
                    switch (what) {
                    case HOST:
                        return sv.getHost(ctx);
                    case SERVER_TYPE:
                        return sv.getServerType(ctx);
                    case VERSION:
                        return sv.getVersion(ctx);
                    case DBUSER:
                        return sv.getUser(ctx);
                    case DBDRIVER:
                        return sv.getDatabaseDriverName(ctx);
                    case DBDRIVERVERSION:
                        return sv.getDatabaseDriverVersion(ctx);
                    case DBSERVERNAME:
                        return sv.getDatabaseServerName(ctx);
                    case DBSERVERVERSION:
                        return sv.getDatabaseServerVersion(ctx);
                    }
                }
                catch (final Exception e) {}
                finally {
                    // Closes only when both the context and the ServerVersion were obtained, even
                    // if open itself failed. A close error is swallowed because an exception
                    // thrown in finally would replace a value already being returned.
                    if (sv != null && ctx != null) {
                        try {
                            sv.close(ctx);
                        }
                        catch (final Exception e) {}
                    }
                }
                // Reached when a read threw (the empty catch swallows it) or when the constant had
                // no case.
                return null;
            }
            
        }, null);

        // Any null value becomes "N/A", so these getters never return null.
        return value != null ? value : "N/A";
    }
}
