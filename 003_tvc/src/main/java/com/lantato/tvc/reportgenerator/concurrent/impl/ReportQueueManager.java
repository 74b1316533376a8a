package com.lantato.tvc.reportgenerator.concurrent.impl;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.BusinessObjectUtils;
import com.lantato.tvc.core.db.Query;
import com.lantato.tvc.core.db.model.TypeInfo;
import com.lantato.tvc.core.db.select.Statement;
import com.lantato.tvc.core.util.ObjectCache;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.BusinessObjectWithSelectList;

/** 
 * Class responsible for finding, creating and caching report queues by name
 */
public class ReportQueueManager
{
    private static final Logger logger = Logger.getLogger(ReportQueueManager.class);

    /**
     * One cached ReportQueue per queue name, shared by all callers in this JVM.
     */
    private static ObjectCache<String, ReportQueue> queues = 
        new ObjectCache<String, ReportQueue>();
    
    
    /**
     * Retrieve the queue for the given id or null if the id does not point to 
     * a queue. 
     * 
     * @param queueId
     *            The id to find, cannot be null
     * @return The named queue or <code>null</code> if no queue matching then
     *         name exists or the object is not a queue
     * @throws TVCException
     *             If some error occurred in the MX system
     */
    public static ReportQueue getQueueById(final String queueId) throws TVCException
    {
        // Returns null when the object is not of the queue type or a type derived from it. The
        // queue is then looked up by its name.
        final String[] values = BusinessObjectUtils.select
        (
             queueId, 
             new Statement[]
             {
                   Statement.TYPE,
                   Statement.NAME
             }
        );
        
        if (TypeInfo.getInstance(values[0]).isDerivedFrom(SchemaConstants.type_Queue.get()))
        {
            return getQueue(values[1]);
        }
        return null;
    }
    
    /** Retrieve list of existing queues */
    public static List<ReportQueue> getQueues() throws TVCException 
    {
        final List<ReportQueue> ret = new LinkedList<ReportQueue>();
        Query q = Query.newInstance();
        q.setTypePattern(SchemaConstants.type_Queue.get());
        q.setExpandType(false);
        q.setVaultPattern(com.lantato.tvc.core.db.SchemaConstants.vault_TVCAdminVault.get());
        
        // Only queues in the admin vault are listed, with exact type match. Names whose lookup
        // fails add null entries to the list.
        final BusinessObjectWithSelectList bowsl = q.select("name");
        final Iterator<?> itr = bowsl.iterator();
        while (itr.hasNext())
        {
            BusinessObjectWithSelect bows = (BusinessObjectWithSelect)itr.next();
            ret.add(getQueue(bows.getSelectData("name"))); 
        }
        return ret;
    }
    
    /** 
     * Retrieve the queue with the specified <code>name</code>.
     * 
     * @return Queue that potentially exits in the MX system, or 
     *         <code>null</code> if it can't be found.
     * @see #ensureQueueCreated(String)
     */
    public static ReportQueue getQueue(final String name)
    {
        if (StringUtils.isOnlyWhitespaceOrEmpty(name))
        {
            return null;
        }
        // Checked once without the lock and again with it, so a miss queries the database only
        // once even when callers race.
        ReportQueue q = queues.get(name);
        if (q == null)
        {
            synchronized (queues)
            {
                q = queues.get(name);
                if (q == null)
                {
                    q = getQueueImpl(name);
                    
                    // A queue that is not found is not cached, so a later call searches again, for
                    // example after ensureQueueCreated.
                    if (q != null)
                    {
                        queues.set(name, q);
                    }
                }
            }
        }
        return q;
    }
    
    /**
     * Make sure that the queue for the specified <code>name</code> exists. 
     * 
     * @param name
     *            The name of the queue
     * @return The queue for the specified name, never <code>null</code>
     * @throws TVCException
     *             If some error occurred in the MX system
     */
    public static ReportQueue ensureQueueCreated(final String name)
        throws TVCException
    {
        if (StringUtils.isOnlyWhitespaceOrEmpty(name))
        {
            throw new TVCException("The name is empty??");
        }
        // The name is used as a query name pattern, so wildcards would match other queues.
        if (StringUtils.containsWildCard(name))
        {
            throw new TVCException("The name can not contain '*' or '?' character(s)");
        }
        // Holding the cache lock across the lookup and the create stops two threads in this JVM
        // from both creating the same queue.
        synchronized (queues)
        {
            ReportQueue q = getQueue(name);
            if (q == null)
            {
                if (logger.isInfoEnabled()) 
                {
                    logger.info("  About to create new queue: " + name);
                }
                final BusinessObject bo = BusinessObjectUtils.newBusinessObject
                (
                    SchemaConstants.type_Queue.get(),
                    name,
                    "",
                    com.lantato.tvc.core.db.SchemaConstants.vault_TVCAdminVault.get()
                );
                BusinessObjectUtils.create
                (
                    bo,
                    SchemaConstants.policy_Queue.get(),
                    null,
                    null
                );
                final String id = BusinessObjectUtils.getObjectId(bo);
                q = new ReportQueue(id, name);
                queues.set(name, q);
                if (logger.isInfoEnabled())
                {
                    logger.info("    Ok, queue has now been created [id=" + id + "]");
                }
            }
            return q;
        }
    }
    
    private static ReportQueue getQueueImpl(final String name)
    {
        try 
        {
            if (logger.isDebugEnabled())
            {
                logger.debug(String.format("About to find the queue [name=%s]", name));
            }
            final Query q = Query.newInstance();
            q.setTypePattern(SchemaConstants.type_Queue.get());
            q.setExpandType(false);
            q.setVaultPattern(com.lantato.tvc.core.db.SchemaConstants.vault_TVCAdminVault.get());
            // The name is used as a pattern. If several objects match, the first id is taken.
            q.setNamePattern(name);
            String[] ids = q.selectId();
            if (ids == null || ids.length == 0)
            {
                if (logger.isInfoEnabled())
                {
                    logger.info(String.format("Queue '%s' not found. I will need to create it...", name));
                }
                return null;
            }
            else
            {
                return new ReportQueue(ids[0], name);
            }
        }
        catch (TVCException t)
        {
            logger.warn
            (
                 String.format
                 (
                      "A problem occured while searching for the queue [name=%s]", 
                      name
                 ),
                 t
            );
        }
        return null;
    }
}
