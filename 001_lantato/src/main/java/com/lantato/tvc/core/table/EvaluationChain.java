/*
 * Runs a list of EvaluationParams in order against an evaluated table, each through a table client
 * the table creates for it. Params whose client is not required are skipped. The others evaluate
 * the view's active table, fetched once per run, and pass their transaction on to the next client.
 * A canceled evaluation restarts the chain from the first params and drops the collected columns
 * and the transaction. Listeners hear about the run's start and end and about each params, and the
 * final event carries the union of evaluated columns.
 */
package com.lantato.tvc.core.table;

import com.lantato.tvc.commons.collections15.IteratorUtils;
import com.lantato.tvc.commons.collections15.Predicate;
import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.db.table.evaluator.Transaction;
import com.lantato.tvc.core.gui.table.Column;
import com.lantato.tvc.core.gui.table.Table;
import com.lantato.tvc.core.gui.view.View;
import com.lantato.tvc.log4j.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * A chain of evaluation params running after one another.
 *
 */
public class EvaluationChain {

    private static final Logger logger = Logger.getLogger(EvaluationChain.class);
    
    /**
     * The list of evaluation params
     */
    private List<EvaluationParams> params = new LinkedList<EvaluationParams>();
    
    /**
     * The listener list
     */
    private List<EvaluationListener> listeners = new ArrayList<EvaluationListener>();
    
    public EvaluationChain() {
        
    }
    
    public synchronized void addEvaluationListener(EvaluationListener listener) {
        if(listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeEvaluationListener(EvaluationListener listener) {
        listeners.remove(listener);
    }
    
    /**
     * Returns a snapshot array, so a listener added or removed during a run does not change who is
     * notified in that run.
     */
    private synchronized EvaluationListener[] getEvaluationListeners() {
        return listeners.toArray(new EvaluationListener[listeners.size()]);
    }
    
    public synchronized void add(EvaluationParams e) {
        params.add(e);
    }
    
    public synchronized EvaluationParams[] getParameters() {
        return params.toArray(new EvaluationParams[params.size()]);
    }
    
    /**
     * Checks if at least one part of this chain needs to be re-executed
     * @param table The table
     * @return <code>true</code> if we need to evaluate the table.
     */
    public boolean isEvaluationRequired(final EvaluatedTableBean<? extends TableData> table) {
        // Becomes true as soon as one params reports isRequired for this table; the filtered
        // iterator does not test the params after that one.
        return  getRequiredParams(table).hasNext();
    }
    
    protected Iterator<EvaluationParams> getRequiredParams(final EvaluatedTableBean<? extends TableData> table) {
        return IteratorUtils.filteredIterator(params.iterator(), new Predicate<EvaluationParams>() {
            public boolean evaluate(EvaluationParams input) {
                return input.isRequired(table);
            }
        });
    }
    
    public void run(final EvaluatedTableBean<? extends TableData> table, final Environment env) throws TVCException {
        // Works on a snapshot of the params, so params added while the chain runs are left out of
        // this run.
        run(table, getParameters(), env);
    }
    
    public void run(final EvaluatedTableBean<? extends TableData> table, final EvaluationParams[] params, final Environment env) throws TVCException {
        long begin0 = 0L;
        if(logger.isDebugEnabled()) {
            logger.debug("About to evaluate table");
            begin0 = System.currentTimeMillis();
        }
        EvaluationListener[] listeners = getEvaluationListeners();
        EvaluationEvent event = new EvaluationEvent(this, null, null, false);
        for(EvaluationListener listener : listeners) {
            listener.beforeEvaluation(event);
        }
        
        Set<Column> evaluatedColumns = new HashSet<Column>();
        
        /*
         * We fetch the active table once for the whole chain run
         */
        Table active = null;
        
        /*
         * The transaction is passed on from one table client to the next
         */
        Transaction transaction = null;

        boolean infoEnabled = logger.isInfoEnabled();
        // The index is advanced right after the client is created, so continue moves to the next
        // params while a cancel can set it back to 0. Only the client built at index 0 is marked
        // first, and this holds again after each restart.
        int i = 0;
        while(i<params.length) {
            EvaluationParams ep = params[i];
            long begin1 = infoEnabled ? System.currentTimeMillis() : 0L;
            EvaluatedTableClient client = table.createTableClient(ep, i == 0);
            i++;
            
            // A skipped params changes nothing: the transaction and the evaluated columns stay as
            // the last evaluated params left them.
            if(!client.isRequired()) {
                if(logger.isDebugEnabled()) {
                    logger.debug("Skipping evaluation of " + ep.describe(table) + " as not required");
                }
                event = new EvaluationEvent(this, ep, null, false);
                for(EvaluationListener listener : listeners) {
                    listener.skippedEvaluationParams(event);
                }
                continue;
            }
            
            if(logger.isDebugEnabled()) {
                logger.debug("Evaluating " + ep.describe(table) + "...");
            }
            
            // The first evaluated client, and the first after a restart, gets a null transaction.
            // Each later one gets the transaction of the previous evaluated client.
            client.setTransaction(transaction);
            
            // Looked up only when the first required params is reached, so a run that skips every
            // params never touches the view. It throws if there is no view or no active table.
            if(active == null) {
                View view = table.getView();
                if(view == null) {
                    throw new TVCException("No view when evaluating");
                }
                active = view.getActiveTable(env);
                if(active == null) {
                    throw new TVCException("No active table when evaluating");
                }
            }
            
            event = new EvaluationEvent(this, ep, null, false);
            for(EvaluationListener listener : listeners) {
                listener.beforeEvaluationParams(event);
            }
            // True means Table.evaluate did not complete, and in that case postProcess was not
            // called.
            boolean canceled = evaluate(active, client, env);
            Column[] columns = client.getEvaluatedColumns();
            event = new EvaluationEvent(this, ep, columns, canceled);
            for(EvaluationListener listener : listeners) {
                listener.afterEvaluationParams(event);
            }
            
            // After a restart, the per-params listener events for params that already ran are
            // fired again as the chain repeats them.
            if(canceled) {
                /*
                 * The evaluation was canceled; start over from the first params.
                 */
                evaluatedColumns.clear();
                transaction = null;
                i = 0;
                continue;
            }
            
            transaction = client.getTransaction();
            
            // The row count passed on is the size of this client's entry list once evaluation is
            // done.
            ep.postEvaluation(table, client.getEntryList().size(), env);
            // Gathered in a set, so a column evaluated by several params appears once in the final
            // event.
            for(Column column : columns) {
                evaluatedColumns.add(column);
            }
            if(infoEnabled) {
                long end = System.currentTimeMillis();
                logger.info("Evaluated " + ep.describe(table) + " in " + (end-begin1) + " millisec");
            }
        }
        
        if(logger.isDebugEnabled()) {
            long end = System.currentTimeMillis();
            logger.debug("Table evaluation completed in " + (end-begin0) + " millisec");
        }
        
        Column[] c = evaluatedColumns.toArray(new Column[evaluatedColumns.size()]);
        event = new EvaluationEvent(this, null, c, false);
        for(EvaluationListener listener : listeners) {
            listener.afterEvaluation(event);
        }
        
    }
  
    /**
     * Calls postProcess only when Table.evaluate returns true, then reports not canceled. A false
     * result is returned as canceled.
     */
    protected static boolean evaluate(final Table table, final EvaluatedTableClient client, final Environment env) throws TVCException {
        if(table.evaluate(client, env)) {
            client.postProcess();
            return false;
        }
        return true;
    }
    

}
