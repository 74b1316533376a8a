package com.lantato.tvc.core.db;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.log4j.Level;
import com.lantato.tvc.log4j.Logger;

import java.util.Iterator;
import java.util.NoSuchElementException;

import matrix.db.BusinessObjectWithSelect;
import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * QueryIterator implement {@link Iterator} to allow clients to utilize the Java5 syntax for
 * iterators. This abstract class does NOT support {@link #remove()}. The {@link #close()} method
 * is empty by default and may be overridden by subclasses.
 * In practice, a single QueryIterator should not be used for multiple passes.
 */
public abstract class QueryIterator implements Iterator<BusinessObjectWithSelect>
{

  private static final Logger logger = Logger.getLogger(QueryIterator.class);

  /**
   * Returns the object returned by nextObject(), or null if that fails.
   */
  public final BusinessObjectWithSelect next()
  {
    try
    {
      // Errors from nextObject() are logged and turned into null here, so a for-each loop gets
      // null elements instead of an exception. Call nextObject() directly to see the failure.
      return nextObject();
    }
    catch (TVCException e)
    {
      if ( logger.isEnabledFor(Level.WARN) )
        logger.warn("Failed to call nextObject()", e);
      return null;
    }
  }

  /**
   * Returns the next object.
   * 
   * @return the next BusinessObjectWithSelect
   * @throws TVCException if the next object could not be retrieved.
   */
  public abstract BusinessObjectWithSelect nextObject() throws TVCException;

  /**
   * possible method for closing down implementation
   * 
   * @throws TVCException if closing fails
   */
  public void close() throws TVCException
  // empty default method
  {
  }

  /**
   * Remove is not supported
   */
  public final void remove() // has no business - just exists to support the superclass
  {
    // Always throws; results cannot be removed through this iterator.
    throw new UnsupportedOperationException("remove() is not supported!!!");
  }

  /**
   * EMPTY is a QueryIterator having no elements
   */
  public static final QueryIterator EMPTY = new EmptyIterator();

  /**
   * an implementation with no elements
   * this removes the NULL check for QueryIterator
   */
  private static class EmptyIterator extends QueryIterator
  {
    /**
     * Always throws NoSuchElementException
     */
    public BusinessObjectWithSelect nextObject() throws TVCException
    {
      // Throws the unchecked NoSuchElementException, which next() does not catch, unlike
      // TVCException.
      throw new NoSuchElementException();
    }

    /**
     * Always returns false.
     * 
     * @return false
     */
    public boolean hasNext()
    {
      return false;
    }
  }

  /**
   * MxWrapper wraps a raw eMatrix QueryIterator into a TVC QueryIterator
   */
  protected static class MxWrapper extends QueryIterator
  {
    private final matrix.db.QueryIterator qryItr;

    /**
     * @param query original eMatrix Query object
     * @param sl selects
     * @param pageSize pagesize
     * @throws TVCException in case of wrapping eMatrix Exceptions
     */
    public MxWrapper(matrix.db.Query query, StringList sl, short pageSize) throws TVCException
    {
      try
      {
        // The query runs on the context of the current local transaction, so the iterator must be
        // used within that transaction and closed before the transaction ends.
        qryItr = query.getIterator(TxManager.getLocalTxContext().getContext(), sl, pageSize);
      }
      catch (MatrixException e)
      {
        throw new TVCException(e);
      }
    }

    /* (non-Jsdoc)
     * @see java.util.Iterator#hasNext()
     */
    @Override
    public boolean hasNext()
    {
      return qryItr.hasNext();
    }

    /* (non-Jsdoc)
     * @see com.lantato.tvc.core.db.QueryIterator#close()
     */
    @Override
    public void close() throws TVCException
    {
      // Releases the underlying query; callers must call close(), because the base class does
      // nothing on close.
      qryItr.close();
    }

    /**
     * Passes through to the original QueryIterator and wraps eMatrix Exceptions.
     */
    @Override
    public BusinessObjectWithSelect nextObject() throws TVCException
    {
      try
      {
        return qryItr.next();
      }
      catch (MatrixException e)
      {
        throw new TVCException(e);
      }
    }
    
  }
  
}
