/*
 * Loads a flat table by invoking the method named by methodName on the program named by jpoName,
 * using the environment of the new table, which is the context's shared environment. It builds its
 * rows without reading any input producer, and removes duplicates afterwards when removeDuplicates
 * is set.
 */
package com.lantato.tvc.reportgenerator.impl.dataset;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.jpo.JPOName;
import com.lantato.tvc.core.table.DefaultFlatTableBean;
import com.lantato.tvc.core.table.TableBean;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.reportgenerator.util.Debugger;

public class JpoDP extends DataProducer implements Debugger.Debuggable {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(JpoDP.class);

	private String jpoName;
	private String methodName;
	
	public JpoDP() {
	}

	public JpoDP(JpoDP other) {
		super(other);
		this.jpoName = other.jpoName;
		this.methodName = other.methodName;
	}
	
	@Override
	public DataProducer copy() {
		return new JpoDP(this);
	}

	public String getJpoName() {
		return jpoName;
	}
	public void setJpoName(String jpoName) {
		this.jpoName = jpoName;
	}
	
	public String getMethodName() {
		return methodName;
	}
	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}
	
	@Override
	public TableBean<?> createTableBean(DataProducerContext dpCtx) throws TVCException {

		if (logger.isDebugEnabled()) {
			logger.debug("About to invoke JPO [program="+getJpoName()+", method="+getMethodName()+"]");
		}
		
		DefaultFlatTableBean dft = dpCtx.newDefaultFlatTableBean(this);
		// The program and method names go to JPOName.create as stored; nothing here checks them
		// for null or blank first.
		dft.loadFromJPO(JPOName.create(getJpoName(), getMethodName()), dft.getEnv());

		if (isRemoveDuplicates()) {
			Util.ensureUniqueRowsOnly(dft);
		}
		
		return dft;
	}

	@Override
	public void debugOther(Debugger d) {

		d.add("jpoName", getJpoName());
		d.add("method", getMethodName());
	}
}
