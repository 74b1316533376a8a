/*
 * Holds configuration properties merged from an ordered array of sources, loading them lazily on
 * first use. load copies each source's map into one map in array order, so a later source
 * overrides an earlier one for the same key, then calls onPropertiesLoaded, and fills in defaults
 * only when nothing was loaded. In development mode every read asks the sources whether they
 * changed and reloads under the instance lock if any did; otherwise the first loaded map is kept.
 */
package com.lantato.tvc.reportgenerator.cfg;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.db.transaction.TxAction;
import com.lantato.tvc.core.db.transaction.TxExecAction;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.log4j.Level;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.reportgenerator.util.PropertiesHolder;

import java.util.HashMap;
import java.util.Map;

public class Configuration extends PropertiesHolder {

    private static final Logger logger = Logger.getLogger(Configuration.class);
    private Map<String, String> props;
    private final Source[] sources;

    public Configuration(Source[] sources) {
        this.sources = sources;
    }

    @Override
    protected Map<String, String> getProperties() {
        boolean dev = TVCSystem.getInstance().isDevelopmentMode();
        // Outside development mode the lock is taken only until the first load; the inner check
        // repeats the test so concurrent callers load once.
        if (props == null || dev) {
            synchronized (this) {
                if (props == null || (dev && isObsolete())) {
                    props = load();
                }
            }
        }
        return props;
    }

    private Map<String, String> load() {
        final Map<String, String> ret = new HashMap<String, String>();
        try {
            if (logger.isInfoEnabled()) {
                logger.info("Loading configuration...");
            }
            TxManager.doPrivileged(new TxExecAction() {

                public void exec() throws Exception {
                    if (sources != null) {
                        for (Source source : sources) {
                            if (source != null) {
                                Map<String, String> m = source.getProperties();
                                if (m != null) {
                                    ret.putAll(m);
                                }
                            }
                        }
                    }
                    // Runs inside the privileged action and before defaults are applied, so
                    // subclasses see only values that came from sources.
                    onPropertiesLoaded(ret);
                }
            });
        } catch (TVCException t) {
            // A failure is logged and keeps whatever sources were merged before it; the defaults
            // below apply only if that is nothing.
            logger.error("Unable to load properties!", t);
        }
        if (ret.isEmpty()) {
            applyDefaultProperties(ret);
        }
        return ret;
    }

    protected void onPropertiesLoaded(Map<String, String> p) {

    }

    protected void applyDefaultProperties(Map<String, String> p) {

    }

    private boolean isObsolete() {
        try {
            return TxManager.doPrivileged(new TxAction<Boolean>() {

                @Override
                public Boolean run() throws Exception {
                    if (sources != null) {
                        for (Source source : sources) {
                            if (source != null && source.isModified()) {
                                return Boolean.TRUE;
                            }
                        }
                    }
                    return Boolean.FALSE;
                }
            }).booleanValue();
        } catch (Exception e) {
            if (logger.isEnabledFor(Level.WARN)) {
                logger.warn("Unable to check obsolecense!", e);
            }
            // Any failure counts as unchanged, so the current map stays in use.
            return false;
        }
    }
}
