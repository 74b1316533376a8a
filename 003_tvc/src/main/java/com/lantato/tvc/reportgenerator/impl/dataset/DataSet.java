/*
 * Names one producer chain with an id and runs it against a report. perform calls createImpl,
 * which wraps the report in a new DataProducerContext and asks the last producer of the chain for
 * its table bean; a null result is returned as is, with a warning. copy gives an independent set
 * whose producer chain is copied as well.
 */
package com.lantato.tvc.reportgenerator.impl.dataset;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.log4j.Level;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.reportgenerator.Report;
import com.lantato.tvc.reportgenerator.util.Debugger;

import java.io.Serializable;

public class DataSet implements Serializable, Debugger.Debuggable {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(DataSet.class);

	/**
	 * Exported id string; it is not used in the shown code.
	 */
	public static final String SOURCE_ID = "source";
	
	private String id;
	private DataProducer producer;
	
	public DataSet() {
		
	}
	
	public DataSet(DataProducer producer) {
		setDataProducer(producer);
	}
	
	public void setId(String id) {
		this.id = id;
	}
	public String getId() {
		return id;
	}

	public DataProducer getDataProducer() {
		return producer;
	}
	public void setDataProducer(DataProducer producer) {
		this.producer = producer;
	}
	
	/**
	 * Creates the data of this data set.
	 * 
	 * @param d report
	 * @return object
	 * @throws TVCException exception
	 */
	public Object perform(Report d) throws TVCException {
		
		Object ret = createImpl(d);

		if (ret == null) {
			if (logger.isEnabledFor(Level.WARN)) {
				logger.warn("No data created?? [dataSet="+id+"]");
			}
		}

		return ret;
	}

	/**
	 * Builds a new context, and so a new Environment, on each call, so two performs never share
	 * environment state.
	 */
	protected Object createImpl(Report d) throws TVCException {

		DataProducer dp = getDataProducer();

		if (logger.isDebugEnabled()) {
			logger.debug("About to create data [id="+id+", provider="+(dp != null ? dp.getClass().getName() : "")+"]");
		}
		
		if (dp != null) {
			return dp.createTableBean(new DataProducerContext(d));
		}
		return null;
	}
	
	/**
	 * The id is copied as is; the producer is copied through DataProducer.copy, which also copies
	 * its input chain.
	 */
	public DataSet copy() {
		DataSet copy = new DataSet();
		copy.id = getId();
		DataProducer dp = getDataProducer();
		if (dp != null) {
			copy.setDataProducer(dp.copy());
		}
		return copy;
	}

	@Override
	public void debug(Debugger d) {

		d.add("dataProducer", getDataProducer());
	}
}
