/*
 * Holds one dashboard column's weight, rejecting negative values; zero is allowed.
 */
package com.lantato.tvc.core.gui.dashboard;

public class ColumnConfig {

    public ColumnConfig(double weight) {
        if (weight < 0)
            throw new IllegalArgumentException("weight < 0");
        this.weight = weight;
    }

    private final double weight;

    public double getWeight() {
        return weight;
    }

}
