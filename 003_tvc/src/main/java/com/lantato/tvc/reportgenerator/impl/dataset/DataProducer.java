/*
 * Abstract base for the steps that produce report table data. Each producer may hold another
 * producer as its input, call that input's createTableBean and reshape the result, so producers
 * chain into a pipeline evaluated from the last step back to the first. Copying rebuilds the whole
 * input chain through copy(), and debug always writes input and removeDuplicates before a subclass
 * adds its own fields.
 */
package com.lantato.tvc.reportgenerator.impl.dataset;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.table.TableBean;
import com.lantato.tvc.reportgenerator.util.Debugger;

import java.io.Serializable;

public abstract class DataProducer implements Serializable, Debugger.Debuggable {

	private static final long serialVersionUID = 1L;

	private boolean removeDuplicates;
	private DataProducer input;
	
	public DataProducer() {
	}
	
	/**
	 * Copies the input through copy(), so the new producer gets its own chain and does not share
	 * the other's input object.
	 */
	protected DataProducer(DataProducer other) {
		
		this.removeDuplicates = other.removeDuplicates;
		if (other.input != null) {
			this.input = other.input.copy();
		}
	}
	
	/**
	 * Each subclass returns a new instance through its copy constructor, which lets DataSet.copy
	 * and this class's constructor copy chains of mixed types.
	 */
	protected abstract DataProducer copy();
	
	public void setInput(DataProducer input) {
		this.input = input;
	}
	
	public DataProducer getInput() {
		return this.input;
	}

	public boolean hasInput() {
		return (this.input != null);
	}
	
	public boolean isInputRequired() {
		return false;
	}
	
	public boolean isRemoveDuplicates() {
		return removeDuplicates;
	}

	public void setRemoveDuplicates(boolean removeDuplicates) {
		this.removeDuplicates = removeDuplicates;
	}

	public abstract TableBean<?> createTableBean (DataProducerContext dpCtx) throws TVCException;

	@Override
	public final void debug(Debugger d) {

		if (hasInput()) {
			d.add("input", getInput());
		}
		
		d.add("removeDuplicates", isRemoveDuplicates());
		
		debugOther(d);
	}
	/**
	 * Hook for subclasses to add their own fields; debug is final, so this is the only way to
	 * extend its output.
	 */
	protected void debugOther(Debugger d) {
	}
}
