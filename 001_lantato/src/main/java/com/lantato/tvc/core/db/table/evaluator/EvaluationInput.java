package com.lantato.tvc.core.db.table.evaluator;

import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.db.jpo.JPOName;
import com.lantato.tvc.core.db.select.Statement;
import com.lantato.tvc.core.gui.table.TableClient;

import java.util.Iterator;

/**
 * This tuple contains the data needed to evaluate the table. It is used to
 * exchange data with the caller.
 */
public interface EvaluationInput {

    boolean isReadOnlyEvaluation();
	
    /**
     * Add a select statement for the business object data.
     */
	void addSelectBus(String format);

	/**
	 * Add a select statement for the relationship data.
	 */
	void addSelectRel(String format);
	
	/**
	 * Add a select statement for the business object data.
	 */
	void addSelectBus(Statement statement);

	/**
	 * Add a select statement for the relationship data.
	 */
	void addSelectRel(Statement statement);
	
    /** 
     * Add an object ID to evaluate. 
     */
    void addObjectId(String oid);
    
    /** 
     * Add a relationship ID to evaluate. 
     */
    void addRelationshipId(String oid);
    
    /**
     * Run the specified program & function during evaluation.
     * 
     * @deprecated Use {@link #setReuseCellsSupported(boolean)}.
     */
    @Deprecated
    void setProgram(JPOName jpo);

    /**
     * Iterator through all the entries available in the table.
     */
	Iterator<TableClient.Entry> getEntries();
	
	/**
	 * Sets if cells can be reused for the current column.
	 * 
	 * <p>Use this method instead of {@link #setProgram(JPOName)}.
	 */
	void setReuseCellsSupported(boolean canReuseCells);
	
	Environment getEnv();
}
