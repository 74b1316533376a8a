/*
 * Turns a loader specification of the form prefix:argument into a Loader. The prefix selects the
 * kind (dataset, inquiry, java, select, jpo or source) and is matched without regard to case. The
 * argument is cut from the original text and trimmed. Java loaders come from a named cache, and
 * every other kind is created new on each call.
 */
package com.lantato.tvc.core.gui.dashboard.loader;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.jpo.JPOName;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.cache.Cache;
import com.lantato.tvc.core.util.cache.loader.ObjectInstantiator;

/**
 * Able to fetch appropriate loader instances based on their textual
 * representation.
 */
public class LoaderFactory {
    
    private static final Cache LOADERS = Cache.newNamedCache(
            "dashboardChartDataLoader", new ObjectInstantiator(Loader.class));
    
    private static LoaderFactory instance = new LoaderFactory();
    
    public static LoaderFactory getInstance() {
        return instance;
    }
    
    public Loader getLoader(String loader) throws TVCException {
        if (!StringUtils.isOnlyWhitespaceOrEmpty(loader)) {
            // Only the lowercased copy is tested, and each substring offset equals its prefix
            // length, so "Inquiry: Open Tasks" yields the inquiry name "Open Tasks".
            String test = loader.toLowerCase();
            if (test.startsWith("dataset:")) {
                return new DataSetLoader(loader.substring(8).trim());
            }
            else if (test.startsWith("inquiry:")) {
                return new InquiryLoader(loader.substring(8).trim());
            }
            else if (test.startsWith("java:")) {
                return (Loader) LOADERS.get(loader.substring(5).trim());
            }
            else if (test.startsWith("select:")) {
                return new SelectLoader(loader.substring(7).trim());
            }
            else if (test.startsWith("jpo:")) {
                String jpo = loader.substring(4).trim();
                // The split is at the first colon: "jpo:MyProg:getIds" gives program MyProg and
                // method getIds, while "jpo:MyProg" passes a null method.
                int colon = jpo.indexOf(':');
                if (colon == -1) {
                    return new JPOLoader(JPOName.create(jpo, null));
                }
                else {
                    return new JPOLoader(JPOName.create(
                        jpo.substring(0, colon), jpo.substring(colon + 1)));
                }
            }
            else if (test.startsWith("source:")) {
                return new SourceLoader(loader.substring(7).trim());
            }
        }
        // Blank input or an unknown prefix gives null.
        return null;
    }

}
