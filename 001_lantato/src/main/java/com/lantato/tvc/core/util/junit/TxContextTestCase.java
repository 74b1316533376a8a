package com.lantato.tvc.core.util.junit;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.db.compat.ADKCompatFactory;
import com.lantato.tvc.core.db.transaction.TxManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;

import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;

/**
 * A <code>TestCase</code> whose <code>setUp()</code> method creates a
 * <code>Context</code> and wraps it in a <code>TxContext</code> making the
 * context available through <code>TxManager</code> within the tests run. This
 * also creates some test data (see {@link #initTestData()}).
 * 
 */
public abstract class TxContextTestCase extends TVCTestCase {

    /**
     * @param s
     */
    protected TxContextTestCase(String s) {
        super(s);
    }

    /**
     * Runs the MQL script found in the resource with the given resource name.
     * 
     * @param resourceName The name of the resource to load from the classpath
     * @return True if the script was executed
     * @throw Exception On failure
     */
    protected boolean runMQLScript(String resourceName) throws Exception {

        // Get context which should already be created and is available in the test
        Context ctx = TxManager.getLocalTxContext().getContext();

        // Resource names from autoRun start with "/", so they resolve from the classpath root.
        InputStream in = getClass().getResourceAsStream(resourceName);
        if (in != null) {

            System.out.println("About to run MQL script from resource " + resourceName);

            // Set the working directory through Tcl, then leave Tcl mode before the script lines
            StringBuffer cmd = new StringBuffer();
            cmd.append("tcl;\n");
            cmd.append("eval {\n");
            cmd.append("    cd {" + new File(".").getAbsolutePath() + "}\n");
            cmd.append("}\n");
            cmd.append("exit\n");

            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String line = null;
            while ((line = br.readLine()) != null) {
                cmd.append(line);
                cmd.append("\n");
            }

            MQLCommand mql = new MQLCommand();
            // A failed script prints its full text and throws, which fails setUp or tearDown.
            if (!mql.executeCommand(ctx, cmd.toString())) {
                System.out.println("Script failed to execute:");
                System.out.println(cmd.toString());
                throw new TVCException(mql.getError());
            } else {
                System.out.println("Script successfully executed");
            }

            return true;
        }

        return false;
    }

    /**
     * Get current user.
     * 
     * @return The name of the current user
     */
    protected String getUser() {
        // Uses plain "user" and "password" system properties, unlike the runner's enovia_* names.
        return System.getProperty("user", TVCSystem.getInstance().getUser());
    }

    /**
     * Get password.
     * 
     * @return The password for the current user
     */
    protected String getPassword() {
        return System.getProperty("password", TVCSystem.getInstance().getPassword());
    }

    /**
     * Initialize TVC and connect to Enovia. The user and password used are
     * those found as system properties <code>user</code> and
     * <code>password</code> or if not set, the users configured in TVC.
     * 
     * @see com.lantato.tvc.core.util.junit.TVCTestCase#setUp()
     */
    protected void setUp() throws Exception {

        super.setUp();

        try {
            TVCSystem system = TVCSystem.getInstance();
            Context ctx = ADKCompatFactory.getADKCompat().newContext(system.getHost());
            ctx.setUser(getUser());
            ctx.setPassword(getPassword());
            ctx.connect();
            // Connects only to check the credentials, then disconnects before wrapping; tearDown
            // checks isConnected for this reason.
            ctx.disconnect();
            TxManager.wrap(ctx);
        } catch (MatrixException me) {
            throw new TVCException(me);
        }

        try {
            // If test data creation fails, the context is released here, since tearDown will not
            // run after a failing setUp.
            initTestData();
        } catch (Exception e) {
            TxManager.release();
            throw e;
        }
    } // setUp()

    /**
     * Shutdown transactional context.
     */
    protected void tearDown() throws Exception {
        try {
            // Delete script runs first, while the context is still held; the context is released
            // even if it fails.
            destroyTestData();
        } finally {
            try {
                Context ctx = TxManager.getLocalTxContext().getContext();
                if (ctx.isConnected()) {
                    ctx.disconnect();
                }
                ctx.shutdown();
            } catch (Exception e) {
                System.err.println("Failed to disconnect context");
                e.printStackTrace(System.err);
            } finally {
                TxManager.release();
            }
        }
        super.tearDown();
    } // tearDown()

    /**
     * Creates (any) test data for use in the test. This method
     * implementation runs a MQL script with the following name:
     * 
     * <pre>
     * TestData_Create_[ClassName].mql
     * </pre>
     * 
     * Place this file in the same package as the test class.
     * 
     * @throws Exception On failure to create test data
     */
    protected void initTestData() throws Exception {
        autoRun("TestData_Create", "mql");
    }

    /**
     * Destroys (any) test data used in the test. This method
     * implementation runs a MQL script with the following name:
     * 
     * <pre>
     * TestData_Delete_[ClassName].mql
     * </pre>
     * 
     * Place this file in the same package as the test class.
     * 
     * @throws Exception On failure to clear test data
     */
    protected void destroyTestData() throws Exception {
        autoRun("TestData_Delete", "mql");
    }

    /**
     * Runs the script named by convention and placed in the package of the test class.
     * 
     * @param suffix Leading part of the script name
     * @param prefix File extension of the script
     * @return True if the script was executed
     * @throw Exception On failure
     */
    private boolean autoRun(String suffix, String prefix) throws Exception {

        // Determine resource name
        Class<?> clazz = getClass();
        String fullClazzName = clazz.getName(); // [package].[class name]
        String clazzName = null;
        String pkgName = null;
        int lastDotPos = fullClazzName.lastIndexOf('.');
        if (lastDotPos != -1) {
            clazzName = fullClazzName.substring(lastDotPos + 1);
            // E.g. a.b.MyTest gives "/a/b/" and resource "/a/b/TestData_Create_MyTest.mql".
            pkgName = "/" + fullClazzName.substring(0, lastDotPos).replace('.', '/') + "/";
        } else {
            clazzName = fullClazzName;
            // A class in the default package yields a name with no leading slash, resolved
            // relative to the class.
            pkgName = "";
        }
        String resource = pkgName + suffix + "_" + clazzName + "." + prefix;

        // Run script
        return runMQLScript(resource);
    }

    /**
     * Returns the <code>Context</code> held by the <code>TxManager</code>.
     * 
     * @return Matrix context object
     * @throws Exception
     */
    public Context getContext() throws Exception {
        return TxManager.getLocalTxContext().getContext();
    }
}
