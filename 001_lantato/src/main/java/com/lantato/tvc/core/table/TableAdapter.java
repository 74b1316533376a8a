package com.lantato.tvc.core.table;

/**
 * An empty implementation of the {@link TableListener} interface.
 *
 */
public abstract class TableAdapter implements TableListener {

    /**
     * Subclasses override only the events they need; every other event is ignored.
     */
    @Override
    public void tableSorted(TableEvent e) {
      //NOP
    }

    @Override
    public void columnsUpdated(TableEvent e) {
      //NOP
    }

    @Override
    public void tableEvaluated(TableEvent e) {
      //NOP
    }

    @Override
    public void tableInvalidated(TableEvent e) {
      //NOP
    }

    @Override
    public void viewChanged(TableEvent e) {
      //NOP
    }

    @Override
    public void tableChanged(TableEvent e) {
      //NOP
    }

    @Override
    public void visualsChanged(TableEvent e) {
      //NOP
    }
  }
