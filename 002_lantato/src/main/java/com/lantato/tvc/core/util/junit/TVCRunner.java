package com.lantato.tvc.core.util.junit;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.TVCLogManager;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.db.MQLUtils;
import com.lantato.tvc.core.io.IOUtils;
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
 * Use this Junit class runner if the test needs a MX database.
 * 
 * The runner initializes TVC and updates some System.properties in order to make TVC work in a test environment. This
 * runner adds support for a script to be used to create all data needed for the test. The {@link InitScript}
 * annotation defines the resource path used to later call the {@link MQLUtils#doPrivilegedMQL(String)} method.
 * 
 * The resource is looked up relative to the test class. For example, if the test class is placed as:
 * <tt>com.lantato.tvc.demo.junit.MyTestCase</tt> and the init script is defined as
 * <tt>@InitScript("test1.mql")</tt>, the module must have the following resource: <tt>
 * com/lantato/tvc/demo/junit/test1.mql</tt>.
 * 
 * An alternative TVC resource directory is used if the classpath root containing this runner has a directory named
 * <tt>tvc-config</tt>. Then the <tt>System.property tvc.core.resourceRootDir</tt> will be defined to point on that
 * directory.
 * 
 * System properties starting with <tt>junit.</tt> are added to the TVC property list without the junit prefix.
 * 
 * The {@link TidyScript} may be used to define the URL of an script that should be run after the test class has run.
 * If specified, this script will be run before TVC is destroyed.
 */
public class TVCRunner extends BlockJUnit4ClassRunner {
    public TVCRunner(final Class<?> clazz) throws InitializationError {
        super(clazz);
    }
    
    @Override
    protected Statement withBeforeClasses(final Statement statement) {
        final Statement parent = super.withBeforeClasses(statement);
        return new Statement() {
            @Override
            public void evaluate() throws Throwable {
                TVCRunner.this.initTVC();
                TVCRunner.this.initData();
                parent.evaluate();
            }
        };
    }
    
    @Override
    protected Statement withAfterClasses(final Statement statement) {
        final Statement parent = super.withAfterClasses(statement);
        return new Statement() {
            @Override
            public void evaluate() throws Throwable {
                parent.evaluate();
                TVCRunner.this.tidyData();
                TVCRunner.this.destroyTVC();
            }
        };
    }
    
    public void tidyData() throws Exception {
        final TidyScript annotation = this.getTestClass().getJavaClass().getAnnotation(TidyScript.class);
        if (annotation == null) {
            return;
        }
        runScript(annotation.value());
    }
    
    public void destroyTVC() throws Exception {
        TVCSystem.destroyForDebug();
    }
    
    public void initData() throws Exception {
        final InitScript annotation = this.getTestClass().getJavaClass().getAnnotation(InitScript.class);
        if (annotation == null) {
            return;
        }
        runScript(annotation.value());
    }
    
    /**
     * The whole resource content is executed as one privileged MQL call. A name that cannot be
     * found next to the test class throws IllegalArgumentException.
     */
    protected void runScript(final String name) throws TVCException {
        if (name == null) {
            throw new IllegalArgumentException("No script defined?");
        }
        final URL url = this.getTestClass().getJavaClass().getResource(name);
        if (url == null) {
            throw new IllegalArgumentException("Unknown resource: " + name);
        }
        
        final String data = IOUtils.read(url);
        MQLUtils.doPrivilegedMQL(data);
    }
    
    /**
     * When TVC is already initialised, nothing is configured and the annotation properties have no
     * effect. Only the stream restore runs.
     */
    public void initTVC() throws Exception {
        final PrintStream out = System.out;
        final PrintStream err = System.err;
        
        // This swaps the JVM-wide streams. The finally block restores them even if startup throws.
        if (isDisableTVCStartupOutput()) {
            final PrintStream silent = new PrintStream(new ByteArrayOutputStream(), true);
            System.setOut(silent);
            System.setErr(silent);
        }
        try {
            
            if (TVCSystem.isNotInitialized()) {
                final Properties testProps = new Properties();
                // Defaults are set first, so junit.-prefixed system properties and the annotations
                // can override them.
                testProps.setProperty("tvc.core.host", "");
                testProps.setProperty("tvc.core.showLogo", "false");
                fill(testProps, System.getProperties());
                
                // Override testProps 
                final TVCSystemProperty sp = this.getTestClass().getJavaClass().getAnnotation(TVCSystemProperty.class);
                if (sp != null) {
                    testProps.setProperty(sp.name(), sp.value());
                }
                // Override testProps
                final TVCSystemPropertyList sps = this.getTestClass().getJavaClass().getAnnotation(
                        TVCSystemPropertyList.class);
                if (sps != null) { for (final TVCSystemProperty p : sps.value()) {
                    testProps.setProperty(p.name(), p.value());
                } }
                
                File resourceRootDir = null;
                // Finds the classpath root holding this runner. For example,
                // ".../classes/com/lantato/tvc/core/util/junit/TVCRunner.class" yields
                // ".../classes/". Inside a jar the URI is opaque, getPath returns null, and no
                // resource dir is used.
                final String lookFor = StringUtils.replace(TVCRunner.class.getName(), ".", "/") + ".class";
                final URL url = TVCRunner.class.getClassLoader().getResource(lookFor);
                String path = url != null ? url.toURI().getPath() : null;
                if (path != null) {
                    final int i = path.indexOf(lookFor);
                    if (i != -1) {
                        path = path.substring(0, i);
                    }
                    resourceRootDir = new File(path, "tvc-config");
                    if (!resourceRootDir.exists() || !resourceRootDir.isDirectory()) {
                        resourceRootDir = null;
                    }
                }
                
                // JVM system properties serve only as defaults behind the test properties, so test
                // values win without changing System.getProperties itself.
                final Properties system = new Properties(System.getProperties());
                system.putAll(testProps);
                system.setProperty("ematrix.web.app", "true");
                if (resourceRootDir != null) {
                    system.setProperty("tvc.core.resourceRootDir", resourceRootDir.getAbsolutePath());
                }
                TVCSystem.initForDebug(system);
                // The log manager receives only the test properties, not the merged system set.
                TVCLogManager.init(testProps);
            }
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
    }
    
    /**
     * Subclasses return true to discard everything written to System.out and System.err while TVC
     * starts.
     */
    protected boolean isDisableTVCStartupOutput() {
        return false;
    }
    
    /**
     * Copies properties starting with "junit." (without the prefix) from the <tt>properties</tt> to the
     * <tt>testProps</tt>.
     */
    private static void fill(final Properties testProps, final Properties properties) {
        // For example, "junit.tvc.core.host" is stored as "tvc.core.host". Keys are cast to
        // String, so a non-String key in the system properties throws ClassCastException.
        for (final Enumeration<?> e = properties.keys(); e.hasMoreElements();) {
            final String key = (String) e.nextElement();
            if (key.startsWith("junit.")) {
                testProps.put(key.substring(6), properties.getProperty(key));
            }
        }
    }
}
