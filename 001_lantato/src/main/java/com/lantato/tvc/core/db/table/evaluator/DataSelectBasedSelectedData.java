/*
 * Adapts a DataSelect to the SelectedData interface, so lookups of values, value lists and data
 * types run against it. Each lookup first sets the DataSelect's exact-match flag and then queries
 * it. The flag comes either from the caller's argument or from the stored default, which the
 * one-argument overloads pass on. When removeEndingValue is on, statements first go through
 * EvaluatorUtils.removeEndingValue, and a miss on the altered statement is retried with the
 * statement as given.
 */
package com.lantato.tvc.core.db.table.evaluator;

import com.lantato.tvc.core.db.jdl.DataSelect;
import com.lantato.tvc.core.db.select.Statement;
import com.lantato.tvc.core.util.IteratorUtils2;

import java.util.Iterator;

public class DataSelectBasedSelectedData implements SelectedData {

    private final DataSelect ds;
    /**
     * Copied from the DataSelect at construction; changing it later does not reach the DataSelect
     * until the next lookup pushes a mode onto it.
     */
    private boolean defaultUseExactMatch;
    /**
     * When true, statements are trimmed by EvaluatorUtils.removeEndingValue before lookup, and the
     * untrimmed form serves as fallback.
     */
    private final boolean removeEndingValue;

    public DataSelectBasedSelectedData(DataSelect ds) {
        // With no trimming, each lookup queries the statement exactly once.
        this(ds, false);
    }

    public DataSelectBasedSelectedData(DataSelect ds, boolean removeEndingValue) {
        this.ds = ds;
        this.defaultUseExactMatch = ds.getUseExactMatch();
        this.removeEndingValue = removeEndingValue;
    }

    // Sets the match mode on the shared DataSelect before each lookup
    private DataSelect getDataSelect(boolean exactMatch) {
        ds.setUseExactMatch(exactMatch);
        return ds;
    }

    @Override
    public void setDefaultUseExactMatch(boolean defaultUseExactMatch) {
        this.defaultUseExactMatch = defaultUseExactMatch;
    }

    @Override
    public boolean getDefaultUseExactMatch() {
        return this.defaultUseExactMatch;
    }

    /**
     * Returns the wrapped object itself, whose exact-match flag reflects the mode the latest
     * lookup set rather than the stored default.
     */
    public DataSelect asDataSelect() {
        return ds;
    }

    @Override
    public Iterator<String> getSelectKeys() {
        return ds.getSelectKeys();
    }

    @Override
    public Iterator<String> getSelectValues(Statement statement) {
        return getSelectValues(statement, defaultUseExactMatch);
    }

    @Override
    public Iterator<String> getSelectValues(String statement) {
        return getSelectValues(statement, defaultUseExactMatch);
    }

    @Override
    public Iterator<String> getSelectValues(Statement statement, boolean exactMatch) {
        Statement usedStatement = getStatement(statement);
        Iterator<String> itr = getDataSelect(exactMatch).getSelectValues(usedStatement);
        // A null result counts as a miss. The retry is skipped when getStatement returned the same
        // reference, as it does whenever removeEndingValue is off.
        if (itr == null) {
            if (usedStatement != statement) {
                itr = getDataSelect(exactMatch).getSelectValues(statement);
                if (itr != null) return itr;
            }
            // After a miss on both forms an empty iterator is returned, so this lookup never
            // yields null.
            itr = IteratorUtils2.emptyIterator();
        }
        return itr;
    }

    @Override
    public Iterator<String> getSelectValues(String statement, boolean exactMatch) {
        String usedStatement = getStatement(statement);
        Iterator<String> itr = getDataSelect(exactMatch).getSelectValues(usedStatement);
        if (itr == null) {
            // The check compares references, so retrying depends on whether trimming produced a
            // new String object rather than on its content.
            if (usedStatement != statement) {
                itr = getDataSelect(exactMatch).getSelectValues(statement);
                if (itr != null) return itr;
            }
            itr = IteratorUtils2.emptyIterator();
        }
        return itr;
    }

    @Override
    public int getDataType(String statement) {
        return getDataType(statement, this.defaultUseExactMatch);
    }

    @Override
    public int getDataType(Statement statement) {
        return getDataType(statement, this.defaultUseExactMatch);
    }

    @Override
    public int getDataType(String statement, boolean exactMatch) {
        String usedStatement = getStatement(statement);
        int dataType = getDataSelect(exactMatch).getDataType(usedStatement);
        // Zero is treated as not found. A non-zero type from the trimmed statement wins; otherwise
        // the untrimmed statement's result is returned, which may itself be zero.
        if (dataType == 0) {
            if (usedStatement != statement) {
                dataType = getDataSelect(exactMatch).getDataType(statement);
            }
        }
        return dataType;
    }

    @Override
    public int getDataType(Statement statement, boolean exactMatch) {
        Statement usedStatement = getStatement(statement);
        int dataType = getDataSelect(exactMatch).getDataType(usedStatement);
        if (dataType == 0) {
            if (usedStatement != statement) {
                dataType = getDataSelect(exactMatch).getDataType(statement);
            }
        }
        return dataType;
    }

    @Override
    public String getSelectValue(String statement) {
        return getSelectValue(statement, this.defaultUseExactMatch);
    }

    @Override
    public String getSelectValue(Statement statement) {
        return getSelectValue(statement, this.defaultUseExactMatch);
    }

    @Override
    public String getSelectValue(String statement, boolean exactMatch) {
        String usedStatement = getStatement(statement);
        String value = getDataSelect(exactMatch).getSelectValue(usedStatement);
        // Unlike the iterator lookups, a miss on both forms returns null to the caller.
        if (value == null) {
            if (usedStatement != statement) {
                value = getDataSelect(exactMatch).getSelectValue(statement);
            }
        }
        return value;
    }

    @Override
    public String getSelectValue(Statement statement, boolean exactMatch) {
        Statement usedStatement = getStatement(statement);
        String value = getDataSelect(exactMatch).getSelectValue(usedStatement);
        if (value == null) {
            if (usedStatement != statement) {
                value = getDataSelect(exactMatch).getSelectValue(statement);
            }
        }
        return value;
    }

    @Override
    public boolean isEmpty() {
        // Reports non-empty regardless of what the DataSelect holds.
        return false;
    }

    private Statement getStatement(Statement statement) {
        // With trimming on, a lookup first tries this result and falls back to the caller's
        // statement only if this is a different object.
        if (this.removeEndingValue) {
            return EvaluatorUtils.removeEndingValue(statement);
        } else {
            return statement;
        }
    }

    /**
     * String counterpart of the method above; the same reference-based fallback checks rely on
     * what it returns.
     */
    private String getStatement(String statement) {
        if (this.removeEndingValue) {
            return EvaluatorUtils.removeEndingValue(statement);
        } else {
            return statement;
        }
    }
}
