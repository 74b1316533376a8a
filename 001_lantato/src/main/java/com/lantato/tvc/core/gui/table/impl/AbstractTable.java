/*
 * Base for tables whose column list a subclass builds in createColumns; the list is built on first
 * request and cached until clearColumns drops it. getColumns and clearColumns both synchronize on
 * the table, so concurrent first callers trigger one build per clear. Evaluation goes to the
 * configured Evaluator, or to the factory default when none is set, passing this table, the client
 * and an environment.
 */
package com.lantato.tvc.core.gui.table.impl;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.db.table.evaluator.Evaluator;
import com.lantato.tvc.core.db.table.evaluator.EvaluatorFactory;
import com.lantato.tvc.core.gui.table.Column;
import com.lantato.tvc.core.gui.table.Table;
import com.lantato.tvc.core.gui.table.TableClient;
import com.lantato.tvc.log4j.Logger;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractTable implements Table {

    private static final Logger logger = Logger.getLogger(AbstractTable.class);

    private Evaluator evaluator;

    private String displayName;
    private boolean enabled;
    private List<Column> columns;

    /**
     * Never null: the public constructor rejects null, and the copy constructor builds a new
     * Environment from the original's.
     */
    private final Environment env;

    /**
     * Copy constructor. The environment is copied; the columns and the evaluator are shared with the original.
     */
    protected AbstractTable(AbstractTable original) {
        this.env = new Environment(original.env);
        this.columns = original.columns;
        this.displayName = original.displayName;
        this.enabled = original.enabled;
        this.evaluator = original.evaluator;
    }

    public AbstractTable(Environment env) {
        if (env == null) {
            throw new IllegalArgumentException("env cannot be null");
        }
        this.env = env;
    }

    public Environment getEnv() {
        return env;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * If createColumns throws, the error is only logged; then, or when it returns null, an empty
     * immutable list is cached, and later calls return it without retrying until clearColumns
     * runs. The cached list itself is returned, and a copy made by the copy constructor shares it.
     */
    public final synchronized List<Column> getColumns() {
        if (columns == null) {
            if (logger.isDebugEnabled()) {
                logger.debug(String.format("Creating columns from definition [table=%s]", this.getName()));
            }
            try {
                this.columns = this.createColumns();
            } catch (TVCException e) {
                logger.warn("Unable to create columns", e);
            }
        }
        if (columns == null) {
            columns = Collections.emptyList();
        }
        return columns;
    }

    public Iterator<Column> iterator() {
        return this.getColumns().iterator();
    }

    /**
     * Makes the next getColumns call rebuild through createColumns; a copy made earlier keeps its
     * reference to the old list.
     */
    public synchronized void clearColumns() {
        this.columns = null;
    }

    @SuppressWarnings("squid:S1452")
    protected abstract List<Column> createColumns() throws TVCException;

    public void setEvaluator(Evaluator evaluator) {
        this.evaluator = evaluator;
    }

    /**
     * With no evaluator set, the EvaluatorFactory default is looked up on each call.
     */
    public Evaluator getEvaluator() {
        if (evaluator != null) {
            return this.evaluator;
        } else {
            return EvaluatorFactory.getDefaultEvaluator();
        }
    }

    /**
     * Synchronized on the table, so two evaluations of the same table never overlap; the env
     * argument, not getEnv(), is passed on.
     */
    public synchronized boolean evaluate(TableClient client, Environment env) throws TVCException {
        return this.getEvaluator().evaluate(this, client, env);
    }
}
