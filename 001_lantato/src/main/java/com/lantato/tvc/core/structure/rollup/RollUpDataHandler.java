package com.lantato.tvc.core.structure.rollup;

import com.lantato.tvc.core.db.table.evaluator.DataHandler;

/**
 * Interface that defines the data handler used for roll-up columns.
 */
public interface RollUpDataHandler extends DataHandler {}
