package com.lantato.tvc.core.util.junit;

import com.lantato.tvc.core.TVCLogManager;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Properties;

import junit.framework.AssertionFailedError;
import junit.framework.TestCase;

/**
 * A <code>TestCase</code> which results in the TVC framework being initialized
 * before each test.
 * 
 */
public abstract class TVCTestCase extends TestCase {

    /**
     * @param s
     */
    protected TVCTestCase(String s) {
        super(s);
    }

    /**
     * Initialize TVC framework for debugging. This method starts up the TVC framework if it has not already been
     * started (by another test invoked earlier) and configures TVC to use the junit.* properties from the system
     * properties or from the build properties.
     * 
     * @see junit.framework.TestCase#setUp()
     * @throws Exception On failure
     */
    protected void setUp() throws Exception {

        if (TVCSystem.isNotInitialized()) {

            // Construct the TVC system properties from:
            // 1. system properties (jvm)
            // 2. build properties (build.properties at root level of build)
            Properties testProps = new Properties();
            // System properties are filled first, and fill never overwrites, so they win over
            // build.properties.
            fill(testProps, System.getProperties());
            // Resolved against the working directory, so tests must be launched two levels below
            // the build root.
            File buildFile = new File("../../build.properties"); // build.properties in root of build
            if (buildFile.exists() && buildFile.isFile() && buildFile.canRead()) {
                Properties fileProps = new Properties();
                // The stream is not closed here.
                fileProps.load(new FileInputStream(buildFile));
                fill(testProps, fileProps);
            }

            // Initialize TVC framework
            testProps.setProperty("tvc.core.showLogo", "false");
            Properties system = new Properties(System.getProperties());
            system.putAll(testProps);
            system.setProperty("ematrix.web.app", "true");
            TVCSystem.initForDebug(system);

            // Initialize logging using the test properties
            TVCLogManager.init(testProps);
        }

    } // setUp()

    /**
     * Populates the given set of properties with TVC properties found in the given set of
     * source properties. <b>Note:</b> This method does not overwrite an existing value.
     * 
     * @param testProps The set of properties we are constructing
     * @param properties The set of properties we are pulling values from into the testProps
     */
    private void fill(Properties testProps, Properties properties) {
        for (Enumeration<?> keys = properties.keys(); keys.hasMoreElements();) {
            String key = (String)keys.nextElement();
            // First source wins: a key already present is kept.
            if (key.startsWith("junit.") && !testProps.containsKey(key.substring(6))) {
                testProps.put(key.substring(6), properties.getProperty(key));
            }
        }
    } // fill(Properties, Properties)

    /**
     * Destroy TVC debug environment.
     * 
     * @see junit.framework.TestCase#tearDown()
     * @throws Exception On failure
     */
    protected void tearDown() throws Exception {
        // Destroyed after every test, so each test's setUp initializes TVC again.
        TVCSystem.destroyForDebug();
    } // tearDown()

    /**
     * Creates a (file based) output stream with the given name and extension.
     * 
     * @param name Name of file
     * @param prefix Extension of file
     * @return An output stream
     * @throws FileNotFoundException On an error
     */
    protected OutputStream createFileStream(String name, String prefix) throws FileNotFoundException {
        return new FileOutputStream(createFile(name, prefix));
    } // createFileStream(String, String)

    /**
     * Creates a file with the given name and extension.
     * 
     * @param name Name of file
     * @param prefix Extension of file
     * @return A file
     */

    protected File createFile(String name, String prefix) {
        File dir = new File("./build");

        // Try to create junit report in component build dir
        if (!dir.exists()) {
            // Falls back to a per-component build dir when ./build is absent in the working
            // directory.
            String className = getClass().getName();
            String[] parts = StringUtils.split(className, "."); // com.lantato.tvc.[component]...
            // Assumes at least four package parts, e.g. com.lantato.tvc.core.X gives "core"; a
            // shorter name throws ArrayIndexOutOfBoundsException.
            String componentName = parts[3]; // fourth package part
            dir = new File("./components/" + componentName + "/build");
        }
        dir = new File(dir, "test/reports");

        dir.mkdirs();
        File file = new File(dir, name + "." + prefix);
        file.getParentFile().mkdirs();
        return file;
    } // createFile(String, String)

    /**
     * String array comparison assert.
     * 
     * @param arr1
     * @param arr2
     * @throw AssertionFailedError
     */
    protected static void assertEquals(String[] arr1, String[] arr2) {
        // Two null arrays count as equal; one null fails in assertNotNull.
        if (arr1 == null && arr2 == null) {
            return;
        }

        assertNotNull(arr1);
        assertNotNull(arr2);

        if (arr1.length != arr2.length) {
            throw new AssertionFailedError("array lengths mismatch (" + arr1.length + " != " + arr2.length + ")");
        }

        for (int i = 0; i < arr1.length; i++) {
            // Elements compared pairwise via the String assertEquals, so nulls inside are allowed
            // where both match.
            assertEquals(arr1[i], arr2[i]);
        }
    }
}
