/*
 * Looks up data sets by id and tells whether an id exists.
 */
package com.lantato.tvc.reportgenerator.impl.dataset;

public interface DataSetProvider {

	DataSet getDataSet(String id);
	
	boolean hasDataSet(String id);
}
