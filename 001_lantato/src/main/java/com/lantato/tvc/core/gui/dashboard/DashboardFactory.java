/*
 * Creates Dashboard instances from named configurations through one shared instance. Definitions
 * come from XML dashboard resources parsed with DashboardDefRuleSet into DashboardDef objects and
 * are kept in a named cache. Repeated requests reuse the parsed definition until clearDefinition
 * evicts it.
 */
package com.lantato.tvc.core.gui.dashboard;

import com.lantato.tvc.commons.digester.RuleSet;
import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.gui.dashboard.xml.DashboardDefRuleSet;
import com.lantato.tvc.core.res.DefaultResourceDefType;
import com.lantato.tvc.core.util.cache.Cache;
import com.lantato.tvc.core.util.cache.loader.ResourceSource;
import com.lantato.tvc.core.util.cache.loader.XMLResourceLoader;
import com.lantato.tvc.log4j.Logger;

import java.util.Date;

public class DashboardFactory {

    private static final Logger logger = Logger.getLogger(DashboardFactory.class);

    private static DashboardFactory instance = new DashboardFactory();

    public static DashboardFactory getInstance() {
        return instance;
    }

    /**
     * The loader's createObject supplies a DashboardDef carrying only the resource name and
     * modification time.
     */
    private final Cache definitions = Cache.newNamedCache("dashboard", new XMLResourceLoader(new DefaultResourceDefType(
            "dashboard")) {

        @Override
        public RuleSet getRuleSet() {
            return new DashboardDefRuleSet();
        }

        @Override
        public ResourceSource createObject(String name, Date lastModified) {
            return new DashboardDef(name, lastModified);
        }

    });

    public Dashboard create(String config, DashboardContext context) throws TVCException {
        if (logger.isDebugEnabled()) {
            logger.debug("Loading dashboard config: " + config);
        }
        // A config the cache cannot load raises a TVCException. Otherwise the user's saved view
        // for the definition's name is loaded, and a null result there makes create use the
        // default view.
        DashboardDef definition = (DashboardDef) this.definitions.get(config);
        if (definition == null) {
            throw new TVCException("Could not load dashboard configuration: " + config);
        }

        DashboardUserData data = DashboardUserData.load(definition.getName());
        return definition.create(context, data);
    }

    /**
     * Removes the named definition from the cache, so that it is loaded
     * again on next use.
     */
    public void clearDefinition(String config) {
        if (logger.isDebugEnabled()) {
            logger.debug("Deleting dashboard config from cache: " + config);
        }
        this.definitions.remove(config);
    }
}
