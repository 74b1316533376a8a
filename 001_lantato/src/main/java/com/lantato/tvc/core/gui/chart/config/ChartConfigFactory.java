package com.lantato.tvc.core.gui.chart.config;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.util.cache.Cache;
import com.lantato.tvc.core.util.cache.CacheLoader;

/**
 * Factory that produces chart configurations.
 */
public class ChartConfigFactory {

    /**
     * Lazily created singleton; see getInstance.
     */
    private static ChartConfigFactory instance;

    private final Cache cache;

    protected ChartConfigFactory(CacheLoader[] loaders) {
        super();
        // Every factory instance builds its cache under the same name, "chartConfig".
        this.cache = Cache.newNamedCache("chartConfig", loaders);
    }

    /**
     * Loads the chart config that is specified with the given name.
     * @param source The name of the chart config to load.
     * @param env The environment that contains the chart config.
     * @return The chart config with the given name, defined for the given environment.
     * @throws TVCException If unable to load the specified chart config.
     */
    public ChartConfigDef loadChartConfig(String source, Environment env) throws TVCException {
        // The env argument is not used; lookup is by source name alone, so every environment gets
        // the same cached definition.
        ChartConfigDef c = (ChartConfigDef)this.cache.get(source);
        if (c == null) {
            throw new TVCException("Could not load ChartConfig: " + source);
        }
        return c;
    }

    public static ChartConfigFactory getInstance() {
        // Double-checked creation; the field is not volatile, so the outer check relies on a
        // reference write being seen in full.
        if (instance == null) {
            synchronized (ChartConfigFactory.class) {
                if (instance == null) {
                    instance = createFactory();
                }
            }
        }
        return instance;
    }

    private static ChartConfigFactory createFactory() {
        CacheLoader[] loaders = new CacheLoader[] {new XMLChartConfigLoader()};
        return new ChartConfigFactory(loaders);
    }

}
