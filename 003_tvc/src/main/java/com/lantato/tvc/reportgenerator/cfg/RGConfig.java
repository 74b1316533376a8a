/*
 * Provides the report generator's process-wide configuration as a lazily created singleton. Its
 * sources are, in order of rising priority, the class-path file TVCReportGenerator.properties,
 * system properties with the report generator prefix and, when it exists, a page object whose name
 * comes from a TVC system property. Each load registers output handlers and post processors found
 * in the merged properties, and typed getters read concurrency limits and FOP choices with their
 * fallback values.
 */
package com.lantato.tvc.reportgenerator.cfg;

import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.db.PageUtils;
import com.lantato.tvc.core.db.transaction.TxAction;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.reportgenerator.Application;
import com.lantato.tvc.reportgenerator.output.OutputHandlerFactory;
import com.lantato.tvc.reportgenerator.postprocess.PostProcessorFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RGConfig extends Configuration {

    private static RGConfig instance;

    private static final Logger logger = Logger.getLogger(RGConfig.class);

    public static RGConfig getInstance() {
        if (instance == null) {
            synchronized (RGConfig.class) {
                if (instance == null) {
                    // The page name falls back to the name from Application when the property is
                    // not set.
                    String pageName = TVCSystem.getInstance().getProperty("tvc.reportgenerator.config.name",
                            Application.getReportGeneratorConfigName());
                    String fileName = "TVCReportGenerator.properties";
                    List<Source> sources = new ArrayList<Source>();
                    sources.add(new ClassPathSource(fileName));
                    sources.add(new SystemPropertiesSource());
                    // Without the page object only the other two sources are used, and the warning
                    // is logged once when the singleton is created.
                    if (pageObjectExists(pageName)) {
                        sources.add(new PageObjectSource(pageName));
                    } else {
                        logger.warn("The page object '" + pageName + "' doesn't exist...");
                    }
                    instance = new RGConfig(sources.toArray(new Source[sources.size()]));
                }
            }
        }
        return instance;
    }

    private static boolean pageObjectExists(final String pageName) {
        // A blank name or any exception during the privileged lookup counts as not existing.
        if (!StringUtils.isOnlyWhitespaceOrEmpty(pageName)) {
            try {
                return TxManager.doPrivileged(new TxAction<Boolean>() {
                    @Override
                    public Boolean run() throws Exception {
                        return PageUtils.exists(pageName);
                    }
                });
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    private RGConfig(Source[] sources) {
        super(sources);
    }

    @Override
    protected void onPropertiesLoaded(Map<String, String> p) {
        String oh = "outputHandler" + '.';
        String pp = "postProcessor" + '.';
        // Every load, including each development-mode reload, registers again; for example
        // outputHandler.email = x.y.EmailHandler registers the name email with the value
        // x.y.EmailHandler, both trimmed. Keys with neither prefix are ignored here.
        for (Map.Entry<String, String> entry : p.entrySet()) {
            if (entry.getKey().startsWith(oh)) {
                String outputHandlerName = entry.getKey().substring(oh.length()).trim();
                String value = entry.getValue().trim();
                OutputHandlerFactory.getInstance().register(outputHandlerName, value);
            } else if (entry.getKey().startsWith(pp)) {
                String postProcessorName = entry.getKey().substring(pp.length()).trim();
                String value = entry.getValue().trim();
                PostProcessorFactory.getInstance().register(postProcessorName, value);
            }
        }
    }

    public int getMaxConcurrentJobs() {
        return getIntValue("max.concurrent.processes", 5);
    }

    public int getMaxConcurrentJobsPerUser() {
        return getIntValue("max.concurrent.per-user.processes", 2);
    }

    public boolean isProcessRecoveryEnabled() {
        return getBoolValue("processes.recovery.enabled", true);
    }

    public boolean neverUseLatestFOP() {
        return getBoolValue("neverUseLatestFOP", false);
    }

    public boolean alwaysUseLatestFOP() {
        return getBoolValue("alwaysUseLatestFOP", false);
    }

    public boolean useLatestFOPByDefault() {
        // Unlike the two flags above, this one uses getBooleanValue and takes its fallback from
        // Application.
        return getBooleanValue("defaultUseLatestFOP", Application.isDefaultLatestFOP());
    }

    public String getJobInfoMacro() {
        return getValue("jobInfoMacro");
    }
}
