package com.lantato.tvc.core.db.table;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.gui.table.Column;
import com.lantato.tvc.core.gui.table.Table;
import com.lantato.tvc.core.gui.table.def.impl.AbstractColumnDef;

/**
 * Implementation of an MxColumnDef
 *
 *
 */
public class MxTableColumnDef extends AbstractColumnDef {

    /**
     * Constructor
     *
     * @param def the table definition
     */
    public MxTableColumnDef ( MxTableDef def ) {
        super(def);
    }

    /**
     * Create and return the actual column
     *
     * @param forTable the table
     * @param env      the environment
     * @return the column
     * @throws TVCException if an error occurs
     */
    protected Column createColumnImpl ( Table forTable, Environment env ) throws TVCException {
        // Each call creates a new column bound to the given table and environment.
        return new MxTableColumn(forTable,this, env);
    }
}
