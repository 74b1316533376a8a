/*
 * Builds Expansion configurations from named definition resources and parses a definition only
 * when the shared cache has no entry for it. getInstance first checks that the definition exists
 * and then looks it up in the cache. On a miss it builds a digester from the bundled rule set,
 * parses the definition and stores the result. Callers receive a copy instead of the cached
 * object. The inner rule copies the text of select elements into the DefaultSelect on top of the
 * digester stack.
 */
package com.lantato.tvc.core.db.util.expansion;

import com.lantato.tvc.commons.digester.Digester;
import com.lantato.tvc.commons.digester.Rule;
import com.lantato.tvc.commons.digester.xmlrules.DigesterLoader;
import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.db.util.selection.impl.DefaultSelect;
import com.lantato.tvc.core.res.DefaultResourceDefType;
import com.lantato.tvc.core.util.ObjectCache;
import com.lantato.tvc.log4j.Logger;

import java.net.URL;

public final class ExpansionFactory {
    private static final ObjectCache<String, Expansion> CACHE;
    private static final DefaultResourceDefType DEF;
    private static final Logger logger;

    public static Expansion getInstance(final String config) throws TVCException {
        try {
            // An unknown name fails before the cache is touched, and like every exception here it
            // reaches the caller wrapped in a TVCException.
            if (!TVCSystem.getInstance().getResourceLocator().exists(DEF, config))
                throw new NullPointerException("Unknown expansion-config [name=" + config + "]");

            logger.debug("Looking up expansion-config in cache [name=" + config + "]");
            Expansion exp = CACHE.get(config);

            if (exp != null) {
                logger.debug("Located expansion-config in cache [name=" + config + "]");
            }

            if (exp == null) {
                // The second lookup under the cache lock lets threads that missed at the same time
                // parse the definition only once.
                synchronized (CACHE) {
                    exp = CACHE.get(config);
                    if (exp == null) {
                        logger.debug("About to digest expansion-config [name=" + config + "]");
                        final long t1 = System.currentTimeMillis();

                        final Digester digester = DigesterLoader.createDigester(
                                Thread.currentThread().getContextClassLoader().getResource(
                                        "com/lantato/tvc/core/db/util/expansion/resource/Rules.xml"));
                        // Bodies of select elements are handled by SetBodyRule in addition to the
                        // rules loaded from Rules.xml.
                        digester.addRule("Expansion/BusinessObjectSelect", new SetBodyRule());
                        digester.addRule("Expansion/RelationshipSelect", new SetBodyRule());
                        digester.setValidating(true);

                        final URL url = TVCSystem.getInstance().getResourceLocator().getDefinitionResource(DEF, config);
                        // The parse result must be an Expansion, otherwise the cast fails and is
                        // wrapped like any other error.
                        exp = (Expansion) digester.parse(url.openStream());

                        CACHE.set(config, exp);

                        final long t2 = System.currentTimeMillis();
                        logger.debug("Finished digesting [time=" + (t2 - t1) + "]");
                    }
                }
            }
            // The cached instance is never returned, so substitutes a caller sets go to its own
            // copy.
            return exp.copy();
        } catch (final Exception e) {
            throw new TVCException(e);
        }
    }

    private static class SetBodyRule extends Rule {
        @Override
        public void body(final String ns, final String name, final String body)
                throws TVCException {

            final Object top = getDigester().peek();
            // Bodies that arrive while any other object is on top are ignored.
            if (top instanceof DefaultSelect) {
                ((DefaultSelect) top).setSelect(body);
            }
        }
    }

    static {
        CACHE = new ObjectCache<String, Expansion>("TVCExpansionCache");
        DEF = new DefaultResourceDefType("expansion");
        logger = Logger.getLogger(ExpansionFactory.class);
    }

    private ExpansionFactory() {}
}
