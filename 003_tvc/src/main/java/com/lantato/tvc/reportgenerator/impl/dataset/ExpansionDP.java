/*
 * Builds a ConfigurableStructureBean and expands it by relationships from a set of root objects.
 * Roots come, in order of precedence, from the visible rows of the input producer, from the named
 * root inquiry, or from the report's source objects. Patterns, direction and where clauses are set
 * on the bean after the roots and before expansion, and expandDepth chooses between a limited
 * expansion, a full one, or none.
 */
package com.lantato.tvc.reportgenerator.impl.dataset;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.inquiry.DefaultInquiry;
import com.lantato.tvc.core.structure.ConfigurableStructureBean;
import com.lantato.tvc.core.table.TableBean;
import com.lantato.tvc.core.table.TableData;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.reportgenerator.ObjectRef;
import com.lantato.tvc.reportgenerator.util.Debugger;

import java.util.Iterator;

public class ExpansionDP  extends DataProducer implements Debugger.Debuggable {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(ExpansionDP.class);

	private String loadRootInquiry;
	/**
	 * A depth above zero expands that many levels; zero expands fully; a negative value leaves the
	 * roots unexpanded. The default of 1 expands one level.
	 */
	private int expandDepth = 1;
	private String relPattern;
	private String typePattern;
	/**
	 * Passed to the bean as its to and from direction flags; both start false.
	 */
	private boolean to;
	private boolean from;
	private String relWhere;
	private String objectWhere;
	
    public ExpansionDP() {
    }
	
	public ExpansionDP(ExpansionDP other) {
		super(other);
		this.loadRootInquiry = other.loadRootInquiry;
		this.expandDepth = other.expandDepth;
		this.relPattern = other.relPattern;
		this.typePattern = other.typePattern;
		this.to = other.to;
		this.from = other.from;
		this.relWhere = other.relWhere;
		this.objectWhere = other.objectWhere;
	}
		
	@Override
	public DataProducer copy() {
		return new ExpansionDP(this);
	}
	
	public int getExpandDepth() {
		return expandDepth;
	}

	public void setExpandDepth(int expandDepth) {
		this.expandDepth = expandDepth;
	}

	public String getRelPattern() {
		return relPattern;
	}

	public void setRelPattern(String relPattern) {
		this.relPattern = relPattern;
	}

	public String getTypePattern() {
		return typePattern;
	}

	public void setTypePattern(String typePattern) {
		this.typePattern = typePattern;
	}

	public boolean isTo() {
		return to;
	}

	public void setTo(boolean to) {
		this.to = to;
	}

	public boolean isFrom() {
		return from;
	}

	public void setFrom(boolean from) {
		this.from = from;
	}

	public String getRelWhere() {
		return relWhere;
	}

	public void setRelWhere(String relWhere) {
		this.relWhere = relWhere;
	}

	public String getObjectWhere() {
		return objectWhere;
	}

	public void setObjectWhere(String objectWhere) {
		this.objectWhere = objectWhere;
	}

	public String getLoadRootInquiry() {
		return loadRootInquiry;
	}

	public void setLoadRootInquiry(String loadRootInquiry) {
		this.loadRootInquiry = loadRootInquiry;
	}


	@Override
	public TableBean<?> createTableBean(DataProducerContext dpCtx) throws TVCException {

		if (logger.isDebugEnabled()) {
			logger.debug("About to perform expansion...");
		}

		final ConfigurableStructureBean str = dpCtx.newConfigurableStructureBean(this);
	
		// An input takes precedence: when one is set, loadRootInquiry and the source objects are
		// ignored, even if the input yields no visible rows.
		if (hasInput()) {
			TableBean<?> input = getInput().createTableBean(dpCtx);
			// Only visible rows become roots, so rows hidden by an earlier FilteringDP step are
			// not expanded.
			Iterator<? extends TableData> i = input.getVisibleTableData();
			while (i.hasNext()) {
				TableData data = i.next();
				str.addRoot(data.getRelationshipId(), data.getObjectId());
			}
		}
		else if (!StringUtils.isOnlyWhitespaceOrEmpty(this.loadRootInquiry)) {
			// Used only when there is no input and the inquiry name has more than whitespace.
			str.loadRootsFromInquiry(new DefaultInquiry(this.loadRootInquiry), str.getEnv());

			// Duplicate handling runs here whatever removeDuplicates is set to; the input and
			// source object branches do not call it.
			Util.ensureUniqueRowsOnly(str);
		}
		else {
			// The last fallback adds every source object of the report as a root by object id
			// alone, without a relationship id.
			if (dpCtx.getReport().hasSourceObject()) {
				Iterator<ObjectRef> i = dpCtx.getReport().getSourceObjects();
				while (i.hasNext()) {
					str.addRoot(i.next().getId());
				}
			}
		}
		
		// The patterns and where clauses are parsed through Util before being set, so the raw
		// strings stored here are not passed to the bean directly.
		str.setRelationshipPattern(Util.parsePattern(this.relPattern));
		str.setTypePattern(Util.parsePattern(this.typePattern));
		
		str.setTo(to);
		str.setFrom(from);
		str.setRelationshipWhereClause(Util.parseExpression(this.relWhere));
		str.setObjectWhereClause(Util.parseExpression(this.objectWhere));
		
		// With no roots, a warning is logged and the empty structure is returned without
		// expansion. Otherwise a depth of 3 calls expand(3), while 0 calls expandFully.
		if (str.getRootCount() == 0) {
			logger.warn("There are no root object(s) in the structure");
		}
		else if (this.expandDepth > 0) {
			str.expand(this.expandDepth);
		}
		else if (this.expandDepth == 0) {
			str.expandFully();
		}
		
		return str;
	}

	@Override
	public void debugOther(Debugger d) {

		d.add("typePattern", getTypePattern());
		d.add("relPattern", getRelPattern());
		d.add("objectWhere", getObjectWhere());
		d.add("relWhere", getRelWhere());
		d.add("from", isFrom());
		d.add("to", isTo());
		d.add("expandDepth", getExpandDepth());
		d.add("loadRootInquiry", getLoadRootInquiry());
	}

}
