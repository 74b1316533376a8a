package com.lantato.tvc.reportgenerator.impl.dataset;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.table.DefaultFlatTableBean;
import com.lantato.tvc.core.table.TableBean;

/**
 * A {@link DataProducer} producing its output from the report source objects.
 */
public class SourceDP extends DataProducer {

	//
	// Properties
	//
	
	private static final long serialVersionUID = 1L;
	
	//
	// Constructors
	//
	
	/** Creates a new source data producer. */
	public SourceDP() {}

	/**
	 * Copy constructor.
	 * @param other Source data producer to copy.
	 */
	protected SourceDP(SourceDP other) {
		super(other);
	}

	//
	// Overriden Members
	//
	
	@Override public DataProducer copy() {
		return new SourceDP(this);
	}

	/**
	 * One row per source object id; an empty id array when the report has no source objects.
	 */
	@Override public TableBean<?> createTableBean(DataProducerContext ctx) throws TVCException {
		DefaultFlatTableBean dft = ctx.newDefaultFlatTableBean(this);
		dft.setTableData(Util.getSourceIds(ctx.getReport()));
		return dft;
	}
}
