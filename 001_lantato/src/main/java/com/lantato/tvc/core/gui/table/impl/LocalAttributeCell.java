/*
 * Cell for an attribute expression that keeps the attribute definition and the expression text,
 * and builds its range values from that attribute on first request.
 */
package com.lantato.tvc.core.gui.table.impl;

import com.lantato.tvc.core.db.model.AttributeInfo;
import com.lantato.tvc.core.db.table.evaluator.Updater;
import com.lantato.tvc.core.gui.table.Column;
import com.lantato.tvc.core.gui.table.RangeValue;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * A LocalAttributeCell is similar to a {@link LocalizedCell} except that it
 * transparently handles values based on an attribute expression.
 */
public class LocalAttributeCell extends LocalizedCell
{

    private final AttributeInfo attribute;
    private final List<RangeValue> rangeValues = new LinkedList<RangeValue>();
    private final String expression;

    public LocalAttributeCell(AttributeInfo attribute, Column column, int dataType, Updater updater, String expression)
    {
        super(column, dataType, updater);
        this.attribute = attribute;
        this.expression = expression;
    }

    public AttributeInfo getAttribute()
    {
        return attribute;
    }

    public String getExpression()
    {
        return expression;
    }

    @Override
    public Iterator<RangeValue> getRangeValues()
    {
        // Double-checked lazy load: the list is filled once under the cell's lock. If the
        // attribute yields null, the list stays empty and loading is tried again on the next call.
        if (rangeValues.isEmpty()) {
            synchronized (this) {
                if (rangeValues.isEmpty()) {
                    List<RangeValue> values = DefaultRangeHandler.loadAttributeRangeValues(attribute, getColumn().getLocale());
                    if (values != null)
                        rangeValues.addAll(values);
                }
            }
        }
        // The iterator runs over the cell's own list.
        return rangeValues.iterator();
    }
}
