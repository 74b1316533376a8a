/*
 * Contract for a query that yields either a flat ListResult or a tree-shaped StructureResult from
 * an Environment. canEvaluateList and canEvaluateStructure tell callers which evaluation an
 * implementation supports.
 */
package com.lantato.tvc.core.db.inquiry;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;

import java.util.Map;

public interface Inquiry {
	
	String PARAM_USER    = "USER";
	String PARAM_ID      = "ID";
	
	String getName();
	Format getFormat();
	String getPattern();
	Map<String,String> getArguments();
	
	boolean canEvaluateList();
	boolean canEvaluateStructure();
	
	ListResult evaluateList(Environment env) throws TVCException;
	StructureResult evaluateStructure(Environment env) throws TVCException;
	
}
