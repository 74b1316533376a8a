package com.lantato.tvc.core.db.util;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.BusinessObjectUtils;
import com.lantato.tvc.core.db.transaction.TxAction;
import com.lantato.tvc.core.db.transaction.TxContext;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.db.transaction.TxSavepoint;
import com.lantato.tvc.core.db.transaction.TxType;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Level;
import com.lantato.tvc.log4j.Logger;

/**
 * <p>
 * An action to perform within a synchronized context on a business object. Unless the calling
 * user has exclusive access, the synchronization is performed by locking the business object
 * before the action is performed and unlocking it afterwards.
 * <p>
 * In addition, this class provides functionality for managing transactions which can be useful if
 * this action is to be issued in a non-transactional context.
 * 
 * <h3>Default lock configuration</h3>
 * <p>
 * The locking will always occur in an update transaction. The default number of attempts to
 * acquire a lock is set to 60, where each attempt has a 2000 ms delay.
 * 
 * @param <T>
 */
public abstract class SynchronizedObjectAction<T>
		implements
			TxAction<T>
{
	private static final Logger logger = Logger.getLogger(SynchronizedObjectAction.class);

	private final long retryDelay;
	private final int retryCount;
	private final boolean hasExclusiveAccess;
	private final String objectId;

	/**
	 * Instantiates a new synchronized object action to be executed on the specified business object
	 * id. The default retry count is 60 times, and a delay of 2000 ms between attempts.
	 * 
	 * @param objectId
	 *            the business object id
	 */
	public SynchronizedObjectAction(String objectId)
	{
		// Defaults: 2000 ms between attempts, 60 attempts, and locking required.
		this(objectId, 2000, 60, false);
	}

	/**
	 * Instantiates a new synchronized object action to be executed on the specified object.
	 * 
	 * @param objectId
	 *            the business object id
	 * @param retryDelay
	 *            the delay in ms between retry attempts
	 * @param retryCount
	 *            the number of times a lock for the specified business object will be attempted to
	 *            be acquired
	 * @param hasExclusiveAccess
	 *            indicates wether the calling user running the action has exclusive access to the
	 *            business object. If so, the action will perform the action without locking the
	 *            object in the first place
	 */
	public SynchronizedObjectAction(String objectId, long retryDelay, int retryCount, boolean hasExclusiveAccess)
	{
		super();
		// Counts below 1 become 1, so at least one lock attempt is made.
		if(retryCount < 1)
			retryCount = 1;
		this.retryDelay = retryDelay;
		this.retryCount = retryCount;
		this.hasExclusiveAccess = hasExclusiveAccess;
		this.objectId = objectId;
	}

	/**
	 * Checks wether the calling user has exclusive access to the business object, and therefore
	 * may omit locking.
	 * 
	 * @return {@code true} if the calling user has exclusive access to the business object, else
	 *         {@code false}.
	 */
	public final boolean getHasExclusiveAccess()
	{
		return this.hasExclusiveAccess;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @return {@inheritDoc}
	 * @throws TVCException
	 *             {@inheritDoc}
	 */
	public final T run() throws TVCException
	{
		if(StringUtils.isOnlyWhitespaceOrEmpty(this.objectId))
		{
			logger.warn("No object id?");
			return null;
		}

		final TxContext txc = TxManager.getLocalTxContext();
		final TxType curr = txc.getTransactionType();
		boolean lockAquired = false;
		boolean wasReadTx = false;
		boolean commit = true;
		if(!this.hasExclusiveAccess)
		{
			// Locking needs an update transaction, so a read transaction is committed and replaced
			// by an update; an already active update transaction is joined and left for the caller
			// to commit.
			if(curr == TxType.READ)
			{
				wasReadTx = true;
				txc.commit();
				txc.start(true);
			}
			else if(curr == TxType.INACTIVE)
			{
				txc.start(true);
			}
			else
				commit = false;
			int retryAttempts = 0;
			do
			{
				// Each attempt gets its own savepoint so a failed lock can be rolled back without
				// ending the surrounding transaction.
				final TxSavepoint savepoint = txc.savepoint();
				try
				{
					BusinessObjectUtils.lock(this.objectId);
					lockAquired = true;
					if(logger.isDebugEnabled())
						logger.debug("Lock aquired [objectId=" + this.objectId + "]");
				}
				catch(TVCException tvce)
				{
					savepoint.abort();
					retryAttempts++;
					final String msg = tvce.getMessage();
					// Missing lock access is matched by message text and ends at once without
					// retrying; a transaction started here is aborted.
					if(msg != null && msg.indexOf("No lock access to business object") != -1)
					{
						logger.warn(String.format("No lock access to object [id=%s], aborting!", objectId));
						if(commit)
						{
							txc.abort();
							if(wasReadTx)
								txc.start(false);
						}
						return null;
					}
					try
					{
						if(logger.isDebugEnabled())
						{
							logger.debug(String.format("The lock could not be aquired. Will try again in %d ms."
									+ " [objectId=%s, retryAttempt=%d/%d]", retryDelay, objectId, retryAttempts,
									retryCount));
						}
						Thread.sleep(retryDelay);
					}
					catch(final InterruptedException e)
					{
					}
					// The sleep still happens on the last failed attempt before giving up. With
					// defaults, the final failure comes after about 60 attempts and 120 seconds.
					if(retryAttempts >= this.retryCount)
					{
						// On giving up the whole transaction is aborted, including one joined from
						// the caller.
						txc.abort();
						if(logger.isEnabledFor(Level.WARN))
							logger.warn("Unable to perform action, as the lock could not be aquired after "
									+ retryAttempts + " attempts.");
						return null;
					}
				}
			}
			while(!lockAquired);
		}
		else
		{
			if(curr == TxType.READ)
			{
				txc.commit();
				txc.start(true);
				wasReadTx = true;
			}
			else
				commit = false;
		}
		T ret = null;
		boolean performed = false;
		try
		{
			ret = perform(this.objectId);
			performed = true;
		}
		finally
		{
			// The unlock runs even if perform throws; a transaction started here is then aborted
			// instead of committed below.
			if(lockAquired)
				BusinessObjectUtils.unlock(this.objectId);
			if(commit && !performed)
			{
				txc.abort();
				if(wasReadTx)
					txc.start(false);
			}
		}
		if(commit)
		{
			txc.commit();
			// A caller that began in a read transaction gets a new read transaction back after the
			// commit.
			if(wasReadTx)
				txc.start(false);
		}
		return ret;
	}

	/**
	 * This method performs the operations to be done within a synchronized context upon the
	 * specified business object.
	 * 
	 * @param id
	 *            the business object id
	 * @return some arbitrary result
	 * @throws TVCException
	 *             on errors occurred during the operation.
	 */
	protected abstract T perform(String id) throws TVCException;
}
