package com.lantato.tvc.core.db.numgen;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.BusinessObjectRef;
import com.lantato.tvc.core.db.BusinessObjectUtils;
import com.lantato.tvc.core.db.numgen.tvc.TVCNumberGenerator;
import com.lantato.tvc.core.db.transaction.TxAction;
import com.lantato.tvc.core.db.transaction.TxContext;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.db.transaction.TxSavepoint;
import com.lantato.tvc.core.util.CompareUtils;
import com.lantato.tvc.log4j.Logger;

/**
 * The <code>NumberGenerator</code> allocates object names and keeps the
 * current number stored in an attribute of a business object.
 */
public abstract class NumberGenerator {

	private static final Logger logger = Logger.getLogger(NumberGenerator.class);
	
	private final ObjectName objectName;
	private final String validFor;
	private final String objectId;
	private final String numberAttribute;
	private final String name;
	private final boolean storeFormatted;
	private final boolean dbHoldsNextFreeNumber;
	
	protected NumberGenerator(String validFor, boolean dbHoldsNextFreeNumber, boolean storeFormatted, 
			String numberAttribute, String objectId, String name, String number, int digits, char[] prefix, 
			char[] suffix) {
		
		if (numberAttribute == null) {
			throw new NullPointerException("numberAttribute can't be null!");
		}
		if (objectId == null) {
			throw new NullPointerException("objectId can't be null!");
		}
		
		this.validFor = validFor;
		this.dbHoldsNextFreeNumber = dbHoldsNextFreeNumber;
		this.storeFormatted = storeFormatted;
		this.numberAttribute = numberAttribute;
		this.objectId = objectId;
		this.name = name;
		this.objectName = ObjectName.create(number, digits, prefix, suffix);
	}
	
	/**
	 * Returns the type that this <code>NumberGenerator</code> is valid for.
	 * 
	 * @return The type that this <code>NumberGenerator</code> is valid for.
	 */
	public String getValidFor() {
		return validFor;
	}
	
	/**
	 * Returns <code>true</code> if this <code>NumberGenerator</code> stores the next
	 * free number.
	 * 
	 * @return <code>true</code> if this <code>NumberGenerator</code> stores the next
	 * 		free number.
	 */
	public boolean getDBHoldsNextFreeNumber() {
		return dbHoldsNextFreeNumber;
	}
	
	/**
	 * The methods touching objectName are synchronized because allocation changes its state in
	 * place.
	 */
	public synchronized boolean isExhausted() {
		return objectName.isExhausted();
	}
	
	public synchronized long getFreeCount() {
		return objectName.getFreeCount();
	}
	
	public synchronized NumberRange allocate(int count) throws TVCException {
		// Counts below 1 are raised to 1.
		return doAlloc(Math.max(1, count));
	}
	
	public abstract BusinessObjectRef allocAndCreate(final String type, 
			final String revision, final String policy, final String vault, final String owner, 
			final String organizationOwnership, final String projectOwnership,
			boolean control, boolean attach) throws TVCException;
	
	public synchronized String allocate() throws TVCException {
		return (String) doAlloc(1).getNumbers().next();
	}
	
	public String getName() {
		return name;
	}
	
	public synchronized String getCurrentName() {
		return objectName.getName(true);
	}
	
	/**
	 * Returns the names current used value.
	 * 
	 * @param includePrefixAndSuffix If <code>true</code> the current name will include both the 
	 * 		prefix as well as the suffix (if any).
	 * @return The names current used value.
	 */
	public synchronized String getCurrentName(boolean includePrefixAndSuffix) {
		return objectName.getName(includePrefixAndSuffix);
	}
	
	/**
	 * Returns the objects current used value.
	 * <p> 
	 * This method does the same thing as {@linkplain #getCurrentNumber(boolean)} 
	 * passing false as the <code>updateFromDatabase</code> argument.
	 * 
	 * @deprecated Use {@link #getCurrentName(boolean)} instead
	 * @return The objects current used value.
	 */
	@Deprecated
	public String getCurrentNumber() {
		try {
			return getCurrentNumber(false);
		} catch (TVCException willNotHappen) {}
		return null;
	}
	
	/**
	 * Returns the objects current used value.
	 * @deprecated Use {@link #getCurrentName(boolean)} instead
	 * @param updateFromDatabase If <code>true</code> the currently exposed number will be 
	 * 		fetched from the database.
	 * @return The objects current used value.
	 */
	@Deprecated
	public synchronized String getCurrentNumber(boolean updateFromDatabase) throws TVCException {
		String current = objectName.getName(false);
		if (!updateFromDatabase)
			return current;
		
		String actual = BusinessObjectUtils.getAttributeValue(objectId, numberAttribute);
		if (CompareUtils.compare(current, actual) != 0) {
			if (logger.isDebugEnabled()) {
				logger.debug("Adjusting current number since it has been changed outside " + 
						"this process [numberGenerator=" + name + ", was=" + current + ", " + 
							"now=" + actual + "]");
			}
			actual = objectName.update(actual);
		}
		
		return actual;
	}
	
	/**
	 * Returns the length of the object <b>name</b>.
	 * 
	 * @return The length of the object <b>name</b>.
	 */
	public int getLength() {
		return objectName.getLength();
	}
	
	/**
	 * Returns the name <b>prefix</b>.
	 * 
	 * @return The name <b>prefix</b>.
	 */
	public char[] getPrefix() {
		return objectName.getPrefix();
	}

	/**
	 * Returns the name <b>suffix</b>.
	 * 
	 * @return The name <b>suffix</b>.
	 */
	public char[] getSuffix() {
		return objectName.getSuffix();
	}
	
	/**
	 * Returns the objects Business Object ID.
	 * @return The objects Business Object ID.
	 */
	public String getId() {
		return objectId;
	}
	
	protected String getObjectId() {
		return objectId;
	}
	
	private synchronized NameAllocation doAlloc(final int count) throws TVCException {
		if (count < 1) {
			throw new IllegalArgumentException("count < 1 ??");
		}
		
		final NumberGenerator self = this;
		NameAllocation retval;
		
		// Allocation runs in a privileged context, in a clone of the active transaction, or
		// directly. Running in its own transaction lets the number commit independently of the
		// caller's work.
		if (allocateWithPrivilegedContext()) {
			retval = TxManager.doPrivileged(new TxAction<NameAllocation>() {
				@Override
				public NameAllocation run() throws TVCException {		
					return self.doAllocImpl(count);
				}
			});
		} else {
			TxContext txc = TxManager.getLocalTxContext();
			if (txc.isTransactionActive()) {
				// No privileged context, run in a clone of the active transaction context
				retval = txc.doCloned(new TxAction<NameAllocation>() {
					@Override
					public NameAllocation run() throws TVCException {		
						return self.doAllocImpl(count);
					}
				});
			} else {
				retval = doAllocImpl(count);
			}
		}
		
		return retval;
	}
	
	/**
	 * Returns whether numbers are allocated within a privileged context.
	 * 
	 * @return <code>true</code> to allocate within a privileged context.
	 */
	protected boolean allocateWithPrivilegedContext() {
		return true;
	}
	
	private synchronized NameAllocation doAllocImpl(int count) throws TVCException {
		if (logger.isDebugEnabled()) {
			logger.debug("About to allocate " + count + " number" + 
					(count > 1 ? "s" : "") + " [generator=" + name + "]");
		}
		
		/* Start a transaction for the allocation.
		 */
		TxContext txc = TxManager.getLocalTxContext();
		// Allocation runs in its own transaction. Lock, read, update and commit must stay in this
		// order so that concurrent generators never hand out the same name.
		txc.start(true);
		TxSavepoint savepoint = txc.savepoint();
		
		// Locking part of tx
		int retryAttempts = 0;
		boolean hasLock = false;
		// The delay is at least 50 ms and the retries at least 3, whatever subclasses return.
		long retryDelay = Math.max(getRetryDelay(), 50L);
		int maxRetryCount = Math.max(getMaxRetryCount(), 3); // Never less than 3...
		
		do {
			try {
				BusinessObjectUtils.lock(objectId);
				hasLock = true;
			} catch (TVCException tvce) {
				// The savepoint is rolled back after each failed lock before waiting. After
				// maxRetryCount+1 failures the transaction is aborted and an exception is thrown.
				savepoint.abort();
				try {
					if (logger.isDebugEnabled()) {
						logger.debug("The object could not be locked. Waiting at least " + 
								retryDelay + " ms. before trying again.");
					}
					Thread.sleep(retryDelay);
				} catch (InterruptedException e) {}
				if (retryAttempts++ == maxRetryCount) {
					txc.abort();
					throw new TVCException("Could not generate a number after " + 
							retryAttempts + " retry attempts. Giving up.");
				}
			}	
		} while (!hasLock);
		
		NameAllocation alloc;
		boolean completed = false;
		try {
			/* Check that we are "in sync" with the database
			 */
			ensureUpdated();
			
			/* Update attribute value
			 */
			alloc = objectName.allocate(count, dbHoldsNextFreeNumber);
			String nextFree = alloc.getNextFree();
			
			// When storeFormatted is set, the stored value is the generator's full formatted state
			// after allocating, rather than the allocation's next-free string.
			if (storeFormatted) {
				nextFree = objectName.format(new StringBuilder()).toString();
			}
			BusinessObjectUtils.setAttribute(objectId, numberAttribute, nextFree);
			
			/* Commit!
			 */
			BusinessObjectUtils.unlock(objectId);
			completed = true;
		} finally {
			if (!completed) {
				txc.abort();
			}
		}
		txc.commit();
		
		return alloc;
	}
	
	/**
	 * Ensuring that this <code>NumberGenerator</code> object is "in sync"
	 * with the database.
	 * 
	 * @throws TVCException
	 */
	private void ensureUpdated() throws TVCException {
		String current = objectName.getName(false);
		String actual = BusinessObjectUtils.getAttributeValue(
				objectId, numberAttribute);
		
		if (objectName.isChanged(current, actual)) {
			if (logger.isDebugEnabled()) {
				logger.debug("Adjusting current number since it has been changed outside " + 
						"this process [numberGenerator=" + name + ", was=" + current + ", " + 
							"now=" + actual + "]");
			}
			objectName.update(actual);
		}
	}
	
	protected int getMaxRetryCount() {
		return 50;
	}
	
	protected long getRetryDelay() {
		return 300L;
	}
	
	private String paramString() {
		StringBuilder buf = new StringBuilder();
		buf.append("currentNumber=").append(objectName.getName(false));
		buf.append(", prefix=").append(objectName.getPrefix());
		buf.append(", suffix=").append(objectName.getSuffix());
		buf.append(", objectId=").append(objectId);
		buf.append(", name=").append(name);
		return buf.toString();
	}
	
	/**
	 * Identity is the business object id alone, so two generators backed by the same object are
	 * equal.
	 */
	@Override
	public int hashCode() {
		return objectId.hashCode();
	}
	
	@Override
	public boolean equals(Object other) {
		if (other instanceof NumberGenerator) {
			return ((NumberGenerator)other).getObjectId().equals(objectId);
		}
		return false;
	}
	
	@Override
	public String toString() {
		return getClass().getName() + "[" + paramString() + "]";
	}
	
	@Deprecated
	public static boolean create(final String forType, final String numberGeneratorName, 
			final String prefix, final String suffix, final int numberOfDigits) throws TVCException {
		return TVCNumberGenerator.create(forType, numberGeneratorName, 
			prefix, suffix, numberOfDigits);
	}
}
