/*
 * Loads print output settings, the printers and the group tree, from one configuration page object
 * and exposes them through static lookups. Two ConfigurationCache instances parse that page with
 * separate digester rule files. One keys each printer by its id, and the other stores the whole
 * group tree under one fixed key. Every public lookup runs its cache read as a TxAction through
 * TxManager.doPrivileged.
 */
package com.lantato.tvc.reportgenerator.output.cfg.print;

import com.lantato.tvc.commons.digester.RuleSet;
import com.lantato.tvc.commons.digester.xmlrules.FromXmlRuleSet;
import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.db.transaction.TxAction;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.util.cache.util.ConfigurationCache;

import java.util.Collection;

public class PrintOutputHandlerConfiguration {
    /**
     * The page object name comes from a system property and falls back to the built-in default
     * name when the property is unset.
     */
    private static final String CONFIGURATION_PAGE_OBJECT = TVCSystem.getInstance().getProperty(
            "tvc.reportgenerator.output.print.config.page.name", "TVC Report Generator Print Output Handler Configuration");
    private static final String PRINTER_CACHE_NAME = "tvc-report-output-print-config-printers";
    private static final String GROUP_CACHE_NAME = "tvc-report-output-print-config-group";

    private static final ConfigurationCache<Printer> PRINTER_CACHE = new ConfigurationCache<Printer>(PRINTER_CACHE_NAME,
            CONFIGURATION_PAGE_OBJECT, null) {
        // The rule file is located as a classpath resource through the current thread's context
        // class loader.
        protected RuleSet getRuleSetForPageLoader() {
            return new FromXmlRuleSet(Thread.currentThread().getContextClassLoader()
                    .getResource("com/lantato/tvc/reportgenerator/output/cfg/print/resource/PrinterRules.xml"));
        }

        protected RuleSet getRuleSetForResourceLoader() {
            // Not needed
            return null;
        }

        @Override
        protected String init(Printer p, String name) throws TVCException {
            // Keys each parsed printer by its own id, which is the value getPrinter later looks
            // up.
            return p.getId();
        }
    };

    private static final ConfigurationCache<Group> GROUP_CACHE = new ConfigurationCache<Group>(GROUP_CACHE_NAME,
            CONFIGURATION_PAGE_OBJECT, null) {
        protected RuleSet getRuleSetForPageLoader() {
            // Uses the same lookup as the printer cache, but with the group rule file.
            return new FromXmlRuleSet(Thread.currentThread().getContextClassLoader()
                    .getResource("com/lantato/tvc/reportgenerator/output/cfg/print/resource/GroupRules.xml"));
        }

        protected RuleSet getRuleSetForResourceLoader() {
            // Not needed
            return null;
        }

        @Override
        protected String init(Group g, String name) throws TVCException {
            // Every parsed group gets the same fixed key, so getRootGroup can fetch the tree with
            // that constant instead of an id.
            return GROUP_CACHE_NAME;
        }
    };

    /**
     * Reads one printer by id from the cache inside a privileged transaction action.
     */
    public static Printer getPrinter(final String printerId) throws TVCException {
        return TxManager.doPrivileged(new TxAction<Printer>() {

            @Override
            public Printer run() throws Exception {
                return PRINTER_CACHE.getCacheItem(printerId);
            }
        });
    }

    /**
     * Returns every cached printer through the same privileged wrapper as getPrinter.
     */
    public static Collection<Printer> getAllPrinters() throws TVCException {
        return TxManager.doPrivileged(new TxAction<Collection<Printer>>() {

            @Override
            public Collection<Printer> run() throws Exception {
                return PRINTER_CACHE.getAll();
            }
        });
    }

    /**
     * Fetches the group tree under the fixed key that the group cache's init assigns.
     */
    public static Group getRootGroup() throws TVCException {
        return TxManager.doPrivileged(new TxAction<Group>() {
            @Override
            public Group run() throws Exception {
                return GROUP_CACHE.getCacheItem(GROUP_CACHE_NAME);
            }
        });
    }
}
