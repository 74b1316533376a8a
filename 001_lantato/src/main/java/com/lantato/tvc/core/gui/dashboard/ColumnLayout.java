/*
 * Builds an unmodifiable list of column configs from weights, one per column, in the order given.
 */
package com.lantato.tvc.core.gui.dashboard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ColumnLayout
{
    /**
     * Three columns of equal weight.
     */
    public static final ColumnLayout DEFAULT = new ColumnLayout(1.0, 1.0, 1.0);

    /**
     * Each weight goes through ColumnConfig, so a negative weight throws IllegalArgumentException;
     * an empty array is rejected here.
     */
    public ColumnLayout(double... weights)
    {
        if (weights.length == 0)
            throw new IllegalArgumentException("no weights");
        List<ColumnConfig> e = new ArrayList<ColumnConfig>();
        for (double weight : weights)
            e.add(new ColumnConfig(weight));
        configs = Collections.unmodifiableList(e);
    }

    private final List<ColumnConfig> configs;

    public List<ColumnConfig> getConfigs()
    {
        return (configs);
    }
}
