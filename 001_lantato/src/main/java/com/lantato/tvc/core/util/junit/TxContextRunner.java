package com.lantato.tvc.core.util.junit;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.db.compat.ADKCompatFactory;
import com.lantato.tvc.core.db.transaction.TxContext;
import com.lantato.tvc.core.db.transaction.TxExecAction;
import com.lantato.tvc.core.db.transaction.TxManager;

import matrix.db.Context;
import matrix.util.MatrixException;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;

/**
 * JUnit 4.x runner that runs a test within a transactional context, meaning the
 * current test context will be available within the tests and that the current
 * context user (as returned by {@link TxManager#getCurrentUser()}) can be
 * changed using {@link RunAs} annotation.
 * 
 */
public class TxContextRunner extends TVCRunner {

    /**
     * 
     * @param klass
     * @throws InitializationError
     * @see BlockJUnit4ClassRunner#BlockJUnit4ClassRunner(java.lang.Class)
     */
    public TxContextRunner(Class<?> klass) throws InitializationError {
        super(klass);
    }

    /**
     * Return the statement for the method block. The user can be changed here
     * if the <code>@RunAs</code> annotation is used.
     * 
     * @param method The <code>FrameworkMethod</code> to run
     * @return A <code>Statement</code>
     * @see org.junit.runners.BlockJUnit4ClassRunner#methodBlock(org.junit.runners.model.FrameworkMethod)
     */
    protected Statement methodBlock(final FrameworkMethod method) {
        final Statement statement = super.methodBlock(method);
        return new Statement() {
            /*
             * (non-Javadoc)
             * @see org.junit.runners.model.Statement#evaluate()
             */
            public void evaluate() throws Throwable {
                // Only the method annotation is read here; the class-level one is applied once in
                // initTVC.
                final RunAs runas = method.getAnnotation(RunAs.class);
                if (runas != null) {
                    TxContext txc = TxManager.getLocalTxContext();
                    // Holds the test failure because exec can only throw Exception, while evaluate
                    // may throw any Throwable such as AssertionError.
                    final Throwable[] throwable = new Throwable[1];
                    txc.doAs(new TxExecAction() {
                        @Override
                        public void exec() throws Exception {
                            try {
                                statement.evaluate();
                            } catch (Throwable e) {
                                throwable[0] = e;
                            }
                        }
                    }, runas.user(), runas.password());
                    if (throwable[0] != null) {
                        // Rethrown outside doAs so JUnit reports the original failure, not a
                        // wrapped one.
                        throw throwable[0];
                    }
                } else {
                    statement.evaluate();
                }
            }
        };
    }

    /**
     * Initialize TVC framework and connect to Enovia. The user and password
     * used are those given by the <code>@RunAs</code> annotation on the test
     * class or, if not present, those found as system properties
     * <code>enovia_user</code> and <code>enovia_password</code> or if not set,
     * the users configured in TVC.
     * 
     * @throws Exception On failure
     */
    public void initTVC() throws Exception {
        super.initTVC();
        try {
            TVCSystem system = TVCSystem.getInstance();
            Context ctx = ADKCompatFactory.getADKCompat().newContext(system.getHost());
            // Class-level RunAs wins, then enovia_user/enovia_password system properties, then
            // TVC's configured user.
            ctx.setUser(getUser());
            ctx.setPassword(getPassword());
            ctx.connect();

            // The connected context becomes the thread-local context that tests read through
            // TxManager.
            TxManager.wrap(ctx);
        } catch (MatrixException me) {
            throw new TVCException(me);
        }
    } // initTVC()

    public void destroyTVC() throws Exception {
        try {
            Context ctx = TxManager.getLocalTxContext().getContext();
            // Shutdown errors are only logged so the release and framework destroy below still
            // happen.
            ctx.shutdown();
        } catch (Exception e) {
            System.err.println("Failed to disconnect context");
            e.printStackTrace(System.err);
        } finally {
            // Always released even if shutdown failed, so the thread holds no stale context.
            TxManager.release();
        }
        // Destroyed last, after the context is released, since the context depends on the
        // framework.
        super.destroyTVC();
    } // destroyTVC()

    public Context getContext() throws Exception {
        return TxManager.getLocalTxContext().getContext();
    }

    /**
     * Get current user.
     * 
     * @return The name of the current user
     */
    protected String getUser() {

        RunAs runas = getTestClass().getJavaClass().getAnnotation(RunAs.class);
        if (runas != null) {
            return runas.user();
        }

        return System.getProperty("enovia_user", TVCSystem.getInstance().getUser());
    }

    /**
     * Get password.
     * 
     * @return The password for the current user
     */
    protected String getPassword() {

        RunAs runas = getTestClass().getJavaClass().getAnnotation(RunAs.class);
        if (runas != null) {
            // An empty password is returned when the annotation gives none, without falling back
            // to properties.
            return runas.password();
        }

        return System.getProperty("enovia_password", TVCSystem.getInstance().getPassword());
    }
}
