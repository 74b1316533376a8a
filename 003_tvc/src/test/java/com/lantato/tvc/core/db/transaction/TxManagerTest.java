/*
 * Runs actions through TxManager.doAlloc and doWrap in the context TxContextRunner provides, and
 * checks with BusinessObjectUtils.exists whether the objects added inside them survive. The
 * failing actions store the new object's id in a one-element array before throwing, so the test
 * can look for it after the rollback. Each action starts its own update transaction with
 * start(true) before its MQL.
 */
package com.lantato.tvc.core.db.transaction;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.BusinessObjectUtils;
import com.lantato.tvc.core.db.MQLUtils;
import com.lantato.tvc.core.db.util.SynchronizedObjectAction;
import com.lantato.tvc.core.util.junit.TxContextRunner;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Runs actions in a transaction allocated by TxManager: a failing action is rolled back, a
 * completing one is committed; a synchronized object action that fails aborts the transaction it
 * started in the caller's context.
 */
@RunWith(TxContextRunner.class)
public class TxManagerTest {

	/**
	 * The type and policy are added once for all tests of the class.
	 */
	@BeforeClass
	public static void schema() throws Exception {
		MQLUtils.mql("add type \"Tx Part\"");
		MQLUtils.mql("add policy \"Tx Policy\" type \"Tx Part\" state Preliminary");
	}

	@Test
	public void actionThatThrowsIsRolledBack() throws Exception {
		// The same instance is checked with assertSame, so getRoot must return the thrown
		// exception itself.
		final IllegalStateException failure = new IllegalStateException("failed on purpose");
		final String[] id = new String[1];
		try {
			addPartAndThrow("Lost", failure, id);
			fail("the action's exception must come out");
		} catch (TxActionException e) {
			assertSame(failure, e.getRoot());
		}
		// id[0] was set before the throw; after the rollback that object no longer exists.
		assertFalse(BusinessObjectUtils.exists(id[0]));
	}

	@Test
	public void actionThatThrowsAnErrorIsRolledBack() throws Exception {
		final StackOverflowError failure = new StackOverflowError("failed on purpose");
		final String[] id = new String[1];
		try {
			addPartAndThrow("Broken", failure, id);
			fail("the action's error must come out");
		} catch (StackOverflowError e) {
			// An Error comes out as it was thrown, not wrapped in TxActionException.
			assertSame(failure, e);
		}
		assertFalse(BusinessObjectUtils.exists(id[0]));
	}

	/** Runs an action in an update transaction that adds the part name, puts its id in id[0] and throws failure. */
	private static void addPartAndThrow(final String name, final Throwable failure, final String[] id) throws Exception {
		TxManager.doAlloc(TxManager.getLocalTxContext().getContext(), new TxExecAction() {
			@Override
			public void exec() throws Exception {
				TxManager.getLocalTxContext().start(true);
				id[0] = MQLUtils.mql("add bus \"Tx Part\" " + name + " A policy \"Tx Policy\" select id dump");
				// The casts are needed because failure is declared Throwable; an Error is thrown
				// as Error, anything else as Exception.
				if (failure instanceof Error) {
					throw (Error) failure;
				}
				throw (Exception) failure;
			}
		});
	}

	@Test
	public void synchronizedActionThatThrowsAbortsTheTransactionItStarted() throws Exception {
		String part = MQLUtils.mql("add bus \"Tx Part\" Synced A policy \"Tx Policy\" select id dump");
		final String[] id = new String[1];
		try {
			TxManager.doWrap(TxManager.getLocalTxContext().getContext(), new SynchronizedObjectAction<Void>(part) {
				@Override
				protected Void perform(String objectId) throws TVCException {
					id[0] = MQLUtils.mql("add bus \"Tx Part\" Unsynced A policy \"Tx Policy\" select id dump");
					throw new TVCException("failed on purpose");
				}
			});
			fail("the action's exception must come out");
		} catch (TxActionException e) {
			// perform's failure
		}
		// After the failure no transaction is left active in the caller's context.
		assertFalse(TxManager.getLocalTxContext().isTransactionActive());
		assertFalse(BusinessObjectUtils.exists(id[0]));
	}

	@Test
	public void actionThatCompletesIsCommitted() throws Exception {
		String id = TxManager.doAlloc(TxManager.getLocalTxContext().getContext(), new TxAction<String>() {
			@Override
			public String run() throws Exception {
				TxManager.getLocalTxContext().start(true);
				return MQLUtils.mql("add bus \"Tx Part\" Kept A policy \"Tx Policy\" select id dump");
			}
		});
		// The id that run returned is the one doAlloc hands back, and the committed object exists.
		assertTrue(BusinessObjectUtils.exists(id));
	}
}
