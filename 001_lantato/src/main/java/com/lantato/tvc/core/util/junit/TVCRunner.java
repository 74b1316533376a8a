package com.lantato.tvc.core.util.junit;

import com.lantato.tvc.core.TVCLogManager;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;

/**
 * Base JUnit 4.x runner.
 * 
 */
public class TVCRunner extends BlockJUnit4ClassRunner {

    /**
     * 
     * @param clazz
     * @throws InitializationError
     * @see BlockJUnit4ClassRunner#BlockJUnit4ClassRunner(java.lang.Class)
     */
    public TVCRunner(Class<?> clazz) throws InitializationError {
        super(clazz);
    }

    /**
     * Runs before all tests. First initialize TVC.
     * 
     * @param statement
     * @return A <code>Statement</code>
     * @see org.junit.runners.BlockJUnit4ClassRunner#withBeforeClasses(org.junit.runners.model.Statement)
     */
    protected Statement withBeforeClasses(final Statement statement) {
        final Statement parent = super.withBeforeClasses(statement);
        return new Statement() {
            @Override
            public void evaluate() throws Throwable {
                // TVC must be up before any @BeforeClass method runs, hence it wraps the parent
                // statement.
                initTVC();
                parent.evaluate();
            }
        };
    }

    /**
     * Runs after all tests. Then destroy TVC.
     * 
     * @param statement
     * @return A <code>Statement</code>
     * @see org.junit.runners.BlockJUnit4ClassRunner#withAfterClasses(org.junit.runners.model.Statement)
     */
    protected Statement withAfterClasses(final Statement statement) {
        final Statement parent = super.withAfterClasses(statement);
        return new Statement() {
            @Override
            public void evaluate() throws Throwable {
                // Destroy runs only if the parent completes normally; a failing @AfterClass skips
                // destroyTVC.
                parent.evaluate();
                destroyTVC();
            }
        };
    }

    /**
     * Destroy TVC framework for debugging.
     * 
     * @throws Exception On failure
     */
    public void destroyTVC() throws Exception {
        TVCSystem.destroyForDebug();
    }

    /**
     * Initialize TVC framework for debugging. This method starts up the TVC
     * framework if it has not already been started (by another test invoked
     * earlier) and configures TVC to use the junit.* system properties.
     * 
     * @throws Exception On failure
     */
    public void initTVC() throws Exception {

        PrintStream out = System.out;
        PrintStream err = System.err;

        if (isDisableTVCStartupOutput()) {
            PrintStream silent = new PrintStream(new ByteArrayOutputStream(), true);
            System.setOut(silent);
            System.setErr(silent);
        }

        try {
            if (TVCSystem.isNotInitialized()) {

                // Construct the TVC system properties from the junit.* system
                // properties (jvm)
                Properties testProps = new Properties();
                testProps.setProperty("tvc.core.host", "");
                testProps.setProperty("tvc.core.showLogo", "false");
                // Copies every junit.* system property with the prefix stripped, so
                // junit.tvc.core.host overrides the empty host set above.
                fill(testProps, System.getProperties());

                // Determine resource root dir for TVC
                File resourceRootDir = null;
                // Finds where this class was loaded from, e.g.
                // "/x/classes/com/lantato/tvc/core/util/junit/TVCRunner.class", to locate a
                // sibling tvc-config directory under "/x/classes/".
                String lookFor = StringUtils.replace(TVCRunner.class.getName(), ".", "/") + ".class";
                URL url = TVCRunner.class.getClassLoader().getResource(lookFor);
                // Null when the class is not found as a resource; then no resource root dir is
                // set.
                String path = url != null ? url.toURI().getPath() : null;
                if (path != null) {
                    int index = path.indexOf(lookFor);
                    if (index != -1) {
                        path = path.substring(0, index);
                    }
                    resourceRootDir = new File(path, "tvc-config");
                    if (!resourceRootDir.exists() || !resourceRootDir.isDirectory()) {
                        // Only an existing directory is used; otherwise TVC falls back to its own
                        // resource root.
                        resourceRootDir = null;
                    }
                }

                // Initialize TVC framework
                Properties system = new Properties(System.getProperties());
                system.putAll(testProps);
                system.setProperty("ematrix.web.app", "true");
                if (resourceRootDir != null) {
                    system.setProperty("tvc.core.resourceRootDir", resourceRootDir.getAbsolutePath());
                }
                // Runs only once per JVM, guarded by isNotInitialized, so later runners reuse the
                // running framework.
                TVCSystem.initForDebug(system);

                // Initialize logging using the test properties
                TVCLogManager.init(testProps);
            }
        } finally {
            // Restores the original streams even if startup throws, so silenced output never leaks
            // past init.
            System.setOut(out);
            System.setErr(err);
        }
    }

    /**
     * Returns true if startup output should be disabled.
     * 
     * @return True if startup output should be disabled
     */
    protected boolean isDisableTVCStartupOutput() {
        // Subclasses override to return true and discard everything printed during startup.
        return false;
    } // isDisableTVCStartupOutput

    /**
     * Populates the given set of properties with TVC properties found in the
     * given set of source properties.
     * 
     * @param testProps The set of properties we are constructing
     * @param properties The set of properties we are pulling values from into
     *            the testProps
     */
    private static void fill(Properties testProps, Properties properties) {
        for (Enumeration<?> keys = properties.keys(); keys.hasMoreElements();) {
            String key = (String)keys.nextElement();
            if (key.startsWith("junit.")) {
                // Later keys overwrite earlier ones; substring(6) drops "junit.", e.g. junit.user
                // becomes user.
                testProps.put(key.substring(6), properties.getProperty(key));
            }
        }
    } // fill(Properties, Properties)

}
