/*
 * Collects the settings for a database expansion that starts at one root object id, and then runs
 * it. The settings are direction, depth, limit, type and relationship patterns, object and
 * relationship selects, and where clauses. Callers chain the fluent setters and the nested
 * Pattern, Selects and Where builders, whose done() returns the owning Expander. perform() passes
 * the settings either to a paged expansion iterator or to an eager expand-select call, and wraps
 * the output in a Result. A Result yields one Row per relationship. Each Row resolves select names
 * and indexes against the Expander's current Selects, so changing those selects after perform
 * changes what a Row reads.
 */
package com.lantato.tvc.core.db;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.Tracer;
import com.lantato.tvc.core.db.aef.macro.ParsedStatement;
import com.lantato.tvc.core.db.aef.naming.Naming;
import com.lantato.tvc.core.db.aef.naming.SymbolicName;
import com.lantato.tvc.core.db.select.Statement;
import com.lantato.tvc.core.db.select.StatementBuilder;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.db.util.StructureUtils;
import com.lantato.tvc.core.util.ObjectUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import matrix.db.ExpansionIterator;
import matrix.db.ExpansionWithSelect;
import matrix.db.RelationshipWithSelect;
import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * The settings can be changed and reused. reset restores the field defaults, and each perform call
 * reads the state as it stands at that moment.
 */
public class Expander {

	private static final Logger logger = Logger.getLogger(Expander.class);
	
	/**
	 * Read once when the class loads, with true as the default. When it is false, perform skips
	 * the iterator path even if a caller asked for it.
	 */
	private static final boolean CAN_USE_EXPANSION_ITERATOR = 
			TVCSystem.getInstance().getBooleanProperty("tvc.core.expander.canUseExpansionIterator", true);
	
	/**
	 * Used as the initial page size and restored by reset. It matters only on the expansion
	 * iterator path.
	 */
	private static final int DEFAULT_PAGE_SIZE = 100;
	
	/**
	 * Holds an ordered list of resolved names. toString joins them with commas, and that joined
	 * text is what the expand calls receive.
	 */
	public final class Pattern {
		private final List<String> items = new ArrayList<String>();
		
		private Pattern() {}
		
		public void reset() {
			items.clear();
		}
		
		public int getCount() {
			return items.size();
		}
		
		public boolean isEmpty() {
			return items.isEmpty();
		}
		
		/**
		 * A null array and null elements are ignored. A name that Naming cannot resolve is logged
		 * and dropped, so the pattern can end up with fewer entries than were passed.
		 */
		public Pattern add(String...items) {
			if (items != null) {
				for (String item : items) {
					if (item != null) {
						try {
							this.items.add(Naming.resolve(item, item));
						} catch (TVCException e) {
							logger.warn("Unable to resolve name:" + item, e);
						}
					}
				}
			}
			return this;
		}
		
		/**
		 * Symbolic names are taken through get() with no resolve step. Unlike the string overload,
		 * nothing here catches a failure.
		 */
		public Pattern add(SymbolicName...items) {
			if (items != null) {
				for (SymbolicName item : items) {
					if (item != null) {
						this.items.add(item.get());
					}
				}
			}
			return this;
		}
		
		public Expander done() {
			return Expander.this;
		}
		
		@Override
		public String toString() {
			return StringUtils.concat(items, ",");
		}
	}
	
	/**
	 * Keeps the order in which statements were added, because Row reads values by position in this
	 * list. It also keeps an alias map that Row consults before falling back to the raw statement.
	 */
	public final class Selects {
		private final List<String> selects = new ArrayList<String>();
		/**
		 * Maps each alias to its statement. Reusing an alias overwrites the earlier mapping, while
		 * the statement list keeps both entries.
		 */
		private final Map<String, String> aliases = new HashMap<String, String>();
		
		private Selects() {}
		
		public void reset() {
			selects.clear();
		}
		
		public boolean isEmpty() {
			return selects.isEmpty();
		}
		
		public int getCount() {
			return selects.size();
		}
		
		public Selects add(String...items) {
			if (items != null) {
				for (String item : items) {
					addAs(item, null);
				}
			}
			return this;
		}
		
		public Selects add(ParsedStatement... stmts) {
			if (stmts != null) {
				for (ParsedStatement ps : stmts) {
					addAs(ps, null);
				}
			}
			return this;
		}
		
		public Selects add(StatementBuilder stmt) {				
			return addAs(stmt, null);
		}
		
		public Selects add(Statement...stmts) {
			if (stmts != null) {
				for (Statement s : stmts) {
					addAs(s, null);
				}
			}
			return this;
		}
		
		/**
		 * Entries are copied straight into the list, bypassing addAs. They get no alias and no
		 * null check, so they can only be read by their own text or by index.
		 */
		public Selects add(StringList sl) {
			if (sl != null) {
				for (int i = 0; i < sl.size(); i++) {
					selects.add(sl.get(i));
				}
			}
			return this;
		}
		
		public Selects addAttribute(String...attributes) {
			if (attributes != null) {
				for (String attribute : attributes) {
					addAttributeAs(attribute, null);
				}
			}
			return this;
		}
		
		public Selects addAs(ParsedStatement stmt, String as) {
			if (stmt != null) {
				addAs(stmt.get().getStatement(), as);
			}
			return this;
		}
		
		public Selects addAs(StatementBuilder stmt, String as) {
			if (stmt != null) {
				addAs(stmt.toStatement().getStatement(), as);
			}
			return this;
		}
		
		public Selects addAs(Statement stmt, String as) {
			if (stmt != null) {
				addAs(stmt.getStatement(), as);
			}
			return this;		
		}
		
		/**
		 * Resolves the name and turns it into an attribute select before storing it under the
		 * optional alias. A resolve failure is logged and nothing is added.
		 */
		public Selects addAttributeAs(String attribute, String as) {
			if (attribute != null) {
				try {
					addAs(
						SelectUtils.toAttributeSelect(Naming.resolve(attribute, attribute)), 
						as
					);
				} catch (TVCException t) {
					logger.warn("Unable to resolve symbolic name: " + attribute, t);
				}
			}
			return this;
		}
		
		public Selects addAttributeAs(SymbolicName attribute, String as) {
			if (attribute != null) {
				addAs(
					SelectUtils.toAttributeSelect(attribute.get()), as
				);
			}
			return this;
		}
		
		/**
		 * Most add variants end here. A null item is ignored, and an alias is stored only when as
		 * is non-null. For example, addAs("attribute[Weight]", "w") lets a row read that value
		 * with objectSelect("w") or by its position.
		 */
		public Selects addAs(String item, String as) {
			if (item != null) {
				selects.add(item);
				if (as != null) {
					aliases.put(as, item);
				}
			}
			return this;
		}
		
		/**
		 * These basic-field helpers append plain keywords without an alias. Read them back by the
		 * keyword itself, for example "id", or by index.
		 */
		public Selects id() {
			selects.add("id");
			return this;
		}
		
		public Selects type() {
			selects.add("type");
			return this;
		}
		
		public Selects name() {
			selects.add("name");
			return this;
		}
		
		public Selects revision() {
			selects.add("revision");
			return this;
		}
		
		public Selects vault() {
			selects.add("vault");
			return this;
		}
		
		public Selects currentState() {
			selects.add("current");
			return this;
		}
		
		/**
		 * Appends attribute selects directly rather than through addAs, so these entries never get
		 * an alias.
		 */
		public Selects addAttribute(SymbolicName...symbolicNames) {
			if (symbolicNames != null) {
				for (SymbolicName symbolicName : symbolicNames) {
					if (symbolicName != null) {
						selects.add(SelectUtils.toAttributeSelect(symbolicName.get()));
					}
				}
			}
			return this;
		}
		
		public Expander done() {
			return Expander.this;
		}
		
		public StringList toStringList() {
			return StringUtils.toStringList(selects);
		}
		
		@Override
		public String toString() {
			return StringUtils.concat(selects, ",");
		}
	}
	
	/**
	 * Builds the where text by plain appending, with no syntax check. sub counts the parentheses
	 * that are still open.
	 */
	public final class Where {
		private final StringBuilder where = new StringBuilder();
		private int sub;
		
		private Where() {
			this.sub = 0;
		}
		
		public void reset() {
			where.setLength(0);
			this.sub = 0;
		}
		
		/**
		 * Closes every open parenthesis before handing back the Expander. For example, two
		 * startSubExpr calls and one endSubExpr leave sub at 1, so done appends one ")".
		 */
		public Expander done() {
			while (this.sub > 0) {
				endSubExpr();
			}
			return Expander.this;
		}
		
		public Where add(String what) {
			if (what != null) {
				where.append(what);
			}
			return this;
		}
		
		public Where startSubExpr() {
			where.append("(");
			this.sub++;
			return this;
		}
		
		/**
		 * The count is decremented without a check. After extra calls sub is negative, and done
		 * then appends nothing.
		 */
		public Where endSubExpr() {
			where.append(")");
			this.sub--;
			return this;
		}
		
		/**
		 * Only the operator text is appended. The caller must supply the operands on both sides.
		 */
		public Where and() {
			where.append(" && ");
			return this;
		}
		
		public Where or() {
			where.append(" || ");
			return this;
		}
		
		public boolean isEmpty() {
			return where.length() == 0;
		}
		
		@Override
		public String toString() {
			return where.toString();
		}
		
	}

	private final String objectId;

	/**
	 * A depth of 1 means one level. 0 is what expandFully sets and what toString renders as "all".
	 * limit starts at 0 and is passed through unchanged.
	 */
	private short expandDepth = 1;
	private short limit = 0;

	private boolean checkHidden = true;
	
	/**
	 * reset leaves this flag as it is. Only the page size is restored to its default.
	 */
	private boolean useExpansionIterator = false;
	private short pageSize = DEFAULT_PAGE_SIZE;
	

	/**
	 * Expansion follows the "from" direction by default. Both flags are passed separately to the
	 * expand calls.
	 */
	private boolean from = true;
	private boolean to = false;

	private final Pattern types = new Pattern();
	private final Pattern rels = new Pattern();

	private final Selects objectSelects = new Selects();
	private final Selects relSelects = new Selects();

	private final Where objectWhere = new Where();
	private final Where relWhere = new Where();
	
	private Expander(String objectId) {
		this.objectId = objectId;
	}

	/**
	 * The constructor is private, so this is the only way to get an instance, and it rejects a
	 * null root id up front.
	 */
	public static Expander create(String objectId) {
		if (objectId == null) {
			throw new IllegalArgumentException("objectId cannot be null");
		}
		return new Expander(objectId);
	}

	public void reset() {
		this.expandDepth = 1;
		this.limit = 0;
		this.checkHidden = true;

		this.from = true;
		this.to = false;

		types.reset();
		rels.reset();

		objectSelects.reset();
		relSelects.reset();

		objectWhere.reset();
		relWhere.reset();
		
		this.pageSize = DEFAULT_PAGE_SIZE;
	}

	@Override
	public String toString() {
		// Builds a readable command text for display. perform does not use it, because the expand
		// calls receive the settings as separate arguments.
		final StringBuilder s = new StringBuilder();
		s.append("escape expand businessobject ")
				.append(objectId);
		// The exclusive-or adds a direction keyword only when exactly one flag is set. Both
		// directions, or neither, produce no keyword.
		if (from ^ to) {
			if (from) {
				s.append("\n from");
			} else if (to) {
				s.append("\n to");
			}
		}
		if (!rels.isEmpty()){
			s.append(" \"").append(rels.toString()).append("\"");
		}
		if (!types.isEmpty()) {
			s.append("\n type \"").append(types.toString()).append("\"");
		}
		s.append("\n recurse to ");
		if (expandDepth == 0) {
			s.append("all");
		} else {
			s.append(expandDepth);
		}
		s.append("\n select bus");
		if (!objectSelects.isEmpty()) {
			// Selects are joined with spaces here, whereas Selects.toString joins them with
			// commas.
			s.append(" ").append(StringUtils.concat(objectSelects.selects, " "));
		}
		if (!objectWhere.isEmpty()) {
			s.append("\n where \"").append(objectWhere.toString()).append("\"");
		}
		s.append("\n select rel");
		if (!relSelects.isEmpty()) {
			s.append(" ").append(StringUtils.concat(relSelects.selects, " "));
		}
		if (!relWhere.isEmpty()) {
			s.append("\n where \"").append(relWhere.toString()).append("\"");
		}
		return s.toString();
	}
	
	public Expander setUseExpansionIterator(boolean useExpansionIterator) {
		this.useExpansionIterator = useExpansionIterator;
		return this;
	}
	
	/**
	 * The value is narrowed to short, so anything above 32767 wraps. For example, 40000 becomes
	 * -25536.
	 */
	public Expander setPageSize(int pageSize) {
		this.pageSize = (short) pageSize;
		return this;
	}
	
	public Expander setCheckHidden(boolean checkHidden) {
		this.checkHidden = checkHidden;
		return this;
	}

	/**
	 * The same short narrowing applies to the limit, so large int values wrap around.
	 */
	public Expander setLimit(int limit) {
		return setLimit((short) limit);
	}

	public Expander setLimit(short limit) {
		this.limit = limit;
		return this;
	}

	/**
	 * Nothing checks that at least one direction is true. Passing false for both is accepted as it
	 * is.
	 */
	public Expander setExpandDirection(boolean from, boolean to) {
		this.from = from;
		this.to = to;
		return this;
	}

	public Expander expandInFromDirection() {
		return setExpandDirection(true, false);
	}

	public Expander expandInToDirection() {
		return setExpandDirection(false, true);
	}

	public Expander expandInBothDirections() {
		return setExpandDirection(true, true);
	}

	public Expander expandOneLevel() {
		return expandTo((short) 1);
	}

	public Expander expandFully() {
		return expandTo((short) 0);
	}

	public Expander expandTo(short expandDepth) {
		this.expandDepth = expandDepth;
		return this;
	}

	public Expander expandTo(int expandDepth) {
		return expandTo((short) expandDepth);
	}

	public Pattern typePattern() {
		return types;
	}

	public Expander type(String... item) {
		types.add(item);
		return this;
	}

	public Expander type(SymbolicName... item) {
		types.add(item);
		return this;
	}

	public Pattern relPattern() {
		return rels;
	}

	public Expander rel(String... item) {
		rels.add(item);
		return this;
	}

	public Expander rel(SymbolicName... item) {
		rels.add(item);
		return this;
	}

	public Selects objectSelects() {
		return objectSelects;
	}

	public Selects relSelects() {
		return relSelects;
	}

	public Expander objectSelect(String select) {
		objectSelects.add(select);
		return this;
	}

	public Expander objectSelect(String...select) {
		objectSelects.add(select);
		return this;
	}

	public Expander objectSelect(StringList sl) {
		objectSelects.add(sl);
		return this;
	}
	
	public Expander relSelect(String select) {
		relSelects.add(select);
		return this;
	}

	public Expander relSelect(String...select) {
		relSelects.add(select);
		return this;
	}
	
	public Expander relSelect(StringList sl) {
		relSelects.add(sl);
		return this;
	}
	
	public Where objectWhere() {
		return objectWhere;
	}

	public Expander objectWhere(String whereExpression) {
		objectWhere.add(whereExpression);
		return this;
	}

	public Where relWhere() {
		return relWhere;
	}
	
	public Expander relWhere(String whereExpression) {
		relWhere.add(whereExpression);
		return this;
	}

	/**
	 * The type and relationship patterns are sent as comma-joined text, and the selects as
	 * StringLists. The where clauses are sent as their text, which is an empty string when nothing
	 * was added.
	 */
	private ExpansionIterator getExpansionIterator() throws TVCException {
		if (logger.isDebugEnabled()) {
			debugState(String.format("expansion-iterator (page size=%d)", pageSize));
		}
		
		return BusinessObjectUtils.getExpansionIterator(
			objectId,
			pageSize,
			rels.toString(),
			types.toString(),
			objectSelects.toStringList(), 
			relSelects.toStringList(), 
			to, 
			from, 
			expandDepth, 
			objectWhere.toString(),
			relWhere.toString(),
			true,
			limit,
			checkHidden
		);
	}
	
	/**
	 * Runs the eager expansion on a business object built from the root id, using the same
	 * pattern, select and where values as the iterator path apart from paging.
	 */
	private ExpansionWithSelect getExpansionWithSelect() throws TVCException {
		if (logger.isDebugEnabled()) {
			debugState("expand-select");
		}
		return BusinessObjectUtils.expandSelect(
				BusinessObjectUtils.newBusinessObject(objectId),
				rels.toString(),
				types.toString(),
				objectSelects.toStringList(), 
				relSelects.toStringList(), 
				to, from, expandDepth, 
				objectWhere.toString(), relWhere.toString(), 
				true, limit, checkHidden);
	}
	
	/**
	 * When tracing is enabled, each setting is written on its own indented line. Otherwise the log
	 * gets one compact comma-separated line. In both forms, empty patterns, clauses and select
	 * lists are left out.
	 */
	private void debugState(String expandType) {
		final StringBuilder s = new StringBuilder();
		s.append("Expanding using ").append(expandType).append("");
		if (Tracer.isTraceEnabled()) {
			s.append("\n\tRoot object   :").append(objectId);
			s.append("\n\tLimit         :").append(limit);
			s.append("\n\tCheck Hidden  :").append(checkHidden);
			s.append("\n\tExpand to     :").append(expandDepth);
			s.append("\n\tDirection     :").append(from ? (to ? "from & to" : "from") : "to");
			if (!types.isEmpty()) {
				s.append("\n\tType Pattern  :");
				for (String type : types.items) {
					s.append("\n\t\t'").append(type).append("'");
				}
			}
			if (!rels.isEmpty()) {
				s.append("\n\tRel Pattern   :");
				for (String type : rels.items) {
					s.append("\n\t\t'").append(type).append("'");
				}
			}
			if (!objectWhere.isEmpty()) {
				s.append("\n\tObject Where  : '").append(objectWhere.toString()).append("'");
			}
			if (!relWhere.isEmpty()) {
				s.append("\n\tRel Where     : '").append(relWhere.toString()).append("'");
			}
			if (!objectSelects.isEmpty()) {
				s.append("\n\tObject Selects");
				for (String sel : objectSelects.selects) {
					s.append("\n\t\t'").append(sel).append("'");
				}
			}
			if (!relSelects.isEmpty()) {
				s.append("\n\tRel Selects");
				for (String sel : relSelects.selects) {
					s.append("\n\t\t'").append(sel).append("'");
				}
			}
		} else {
			s.append(",root=").append(objectId);
			s.append(",limit=").append(limit);
			s.append(",checkHidden=").append(checkHidden);
			s.append(",expandDepth=").append(expandDepth);
			s.append(",dir=").append(from ? (to ? "both" : "from") : "to");
			if (!types.isEmpty()) {
				s.append(",types=[").append(StringUtils.concat(types.items, ",")).append("]");
			}
			if (!rels.isEmpty()) {
				s.append(",rels=[").append(StringUtils.concat(rels.items, ",")).append("]");
			}
			if (!objectWhere.isEmpty()) {
				s.append(",objWhere='").append(objectWhere.toString()).append("'");
			}
			if (!relWhere.isEmpty()) {
				s.append(",relWhere='").append(relWhere.toString()).append("'");
			}
			if (!objectSelects.isEmpty()) {
				s.append(",objSelects=[").append(StringUtils.concat(objectSelects.selects, ",")).append("]");
			}
			if (!relSelects.isEmpty()) {
				s.append(",relSelects=[").append(StringUtils.concat(relSelects.selects, ",")).append("]");
			}
		}
		logger.debug(s.toString());		
	}

	/**
	 * This overload always goes through expand-select, whatever useExpansionIterator says, and
	 * lets the factory turn the result into a node tree.
	 */
	public StructureUtils.Node perform(StructureUtils.NodeFactory factory) throws TVCException {
		return StructureUtils.create(getExpansionWithSelect(), factory);
	}
	
	/**
	 * The iterator path is considered only when it was requested. A missing transaction or a
	 * disabled property logs a message and falls through to the expand-select result.
	 */
	public Result perform() throws TVCException {
		if (useExpansionIterator) {
			if (!TxManager.getLocalTxContext().isTransactionActive()) {
				logger.warn("Expand with iterator cannot be done without a transaction!");
			} else if (!CAN_USE_EXPANSION_ITERATOR) {
				logger.info("NOTE: The use of expansion iterator has been disabled in this environment");
			} else if (logger.isInfoEnabled()) {
				return new ResultWithExpIterator(this, getExpansionIterator());
			}
		} 
		return new ResultWithExpansionWithSelect(this, getExpansionWithSelect());
	}

	/**
	 * Wraps one relationship from the expansion. The rel* methods read values selected on the
	 * relationship, and the object* methods read them through the target accessors.
	 */
	public static final class Row {
		private final RelationshipWithSelect rws;
		private final Result result;
		
		private Row(Result result, RelationshipWithSelect rws) {
			this.result = result;
			this.rws = rws;
		}
		
		public RelationshipWithSelect getRel() {
			return rws;
		}
		
		/**
		 * Looks the name up as an alias first and otherwise uses it as the statement, then
		 * translates the data type. It returns 0 only when no statement is found, which for this
		 * overload means a null name.
		 */
		public int relSelectDataType(String s) {
			String statement = getStatement(result.expander.relSelects, s);
			if (statement != null) {
				return AttributeUtils.translateFromMatrixType(rws.getSelectDataType(statement));
			}
			return 0;
		}

		/**
		 * The index counts into the relationship select list in insertion order. An index outside
		 * 0 to size-1 gives 0.
		 */
		public int relSelectDataType(int i) {
			String statement = getStatement(result.expander.relSelects, i);
			if (statement != null) {
				return AttributeUtils.translateFromMatrixType(rws.getSelectDataType(statement));
			}
			return 0;
		}		
		
		/**
		 * Returns the first value, or null when the list is null or empty.
		 */
		public String relSelect(String s) {
			return first(relSelects(s));
		}

		public String relSelect(int i) {
			return first(relSelects(i));
		}		
		
		/**
		 * Returns null when no statement could be resolved. Otherwise it casts the raw value list
		 * from the relationship.
		 */
		public List<String> relSelects(String s) {
			String statement = getStatement(result.expander.relSelects, s);
			if (statement != null) {
				return ObjectUtils.npeSafeCast(rws.getSelectDataList(statement));
			} else {
				return null;
			}
		}

		public List<String> relSelects(int i) {
			String statement = getStatement(result.expander.relSelects, i);
			if (statement != null) {
				return ObjectUtils.npeSafeCast(rws.getSelectDataList(statement));
			} else {
				return null;
			}
		}		

		public int objectSelectDataType(String s) {
			String statement = getStatement(result.expander.objectSelects, s);
			if (statement != null) {
				return AttributeUtils.translateFromMatrixType(rws.getTargetSelectDataType(statement));
			}
			return 0;
		}

		public int objectSelectDataType(int i) {
			String statement = getStatement(result.expander.objectSelects, i);
			if (statement != null) {
				return AttributeUtils.translateFromMatrixType(rws.getTargetSelectDataType(statement));
			}
			return 0;
		}		
		
		public String objectSelect(String s) {
			return first(objectSelects(s));
		}

		public String objectSelect(int i) {
			return first(objectSelects(i));
		}		
		
		public List<String> objectSelects(String s) {
			String statement = getStatement(result.expander.objectSelects, s);
			if (statement != null) {
				return ObjectUtils.npeSafeCast(rws.getTargetSelectDataList(statement));
			} else {
				return null;
			}
		}

		/**
		 * For example, with object selects ["id", "name"], index 1 reads "name", and index 2
		 * returns null.
		 */
		public List<String> objectSelects(int i) {
			String statement = getStatement(result.expander.objectSelects, i);
			if (statement != null) {
				return ObjectUtils.npeSafeCast(rws.getTargetSelectDataList(statement));
			} else {
				return null;
			}
		}		
		
		/**
		 * Passes the expansion level straight through from the relationship.
		 */
		public int getLevel() {
			return rws.getLevel();
		}
	}
	
	/**
	 * Shared by all single-value accessors, so a select with several values reports only the first
	 * one.
	 */
	private static String first(List<String> values) {
		if (values != null && !values.isEmpty()) {
			return values.get(0);
		}
		return null;
	}
	
	/**
	 * Alias lookup with a fallback: an unknown name is treated as a literal select statement.
	 */
	private static String getStatement(Selects selects, String s) {
		String statement = selects.aliases.get(s);
		if (statement == null) {
			statement = s;
		}
		return statement;
	}

	/**
	 * A negative or too-large index gives null instead of throwing. Callers map that to 0 or null.
	 */
	private static String getStatement(Selects selects, int i) {
		List<String> l = selects.selects;
		if (i >= 0 && i < l.size()) {
			return l.get(i);
		}
		return null;
	}	
	
	/**
	 * A Result is iterated as Rows and can be closed. Because it is Closeable, try-with-resources
	 * releases it if iteration stops early.
	 */
	public static abstract class Result implements Iterable<Row>, Closeable {

		private final Expander expander;
		
		protected Result(Expander expander) {
			this.expander = expander;
		}
		
		protected abstract Iterator<RelationshipWithSelect> getRelationships();

		@Override
		public Iterator<Row> iterator() {
			// Each call to iterator() asks the subclass for a fresh relationship iterator.
			final Iterator<RelationshipWithSelect> itr = getRelationships();
			return new Iterator<Row>() {

				// A one-row look-ahead. The first row is fetched as soon as the iterator is
				// created, so hasNext only checks whether a row is waiting.
				private Row next = initNext();

				private Row initNext() {
					if (itr.hasNext()) {
						return new Row(Result.this, itr.next());
					} else {
						// When the source runs out, the result closes itself. A full iteration
						// therefore needs no explicit close, while a loop that stops early still
						// does.
						close();
						return null;
					}
				}

				@Override
				public boolean hasNext() {
					return next != null;
				}

				@Override
				public Row next() {
					Row curr = next;
					next = initNext();
					return curr;
				}

				@Override
				public void remove() {
					throw new UnsupportedOperationException();
				}
			};
		}

		/**
		 * A no-op by default, because the eager expand-select result holds nothing to release.
		 */
		public void close() {
			// NOOP 
		}
	}

	private static final class ResultWithExpIterator extends Result {
		private final ExpansionIterator expansionIterator;
		/**
		 * Makes close idempotent. It can be called both automatically on exhaustion and by the
		 * caller.
		 */
		private boolean closed;
		
		private ResultWithExpIterator(Expander expander, ExpansionIterator expansionIterator) {
			super(expander);
			this.expansionIterator = expansionIterator;
		}

		@Override
		protected Iterator<RelationshipWithSelect> getRelationships() {
			return new Iterator<RelationshipWithSelect>() {
				@Override
				public boolean hasNext() {
					return expansionIterator.hasNext();
				}
				@Override
				public RelationshipWithSelect next() {
					try {
						// The checked MatrixException is rethrown as an InternalError that carries
						// only the message, not the original exception as its cause.
						return expansionIterator.next();
					} catch (MatrixException e) {
						throw new InternalError(e.getMessage());
					}
				}
				@Override
				public void remove() {
					throw new UnsupportedOperationException();
				}
			};
		}
		
		@Override
		public void close() {
			if (!closed) {
				expansionIterator.close();
				closed = true;
			}
		}
	}

	/**
	 * Wraps an eager expand-select result. Each call to iterator() starts again from
	 * ews.getRelationships(), and close stays a no-op.
	 */
	private static final class ResultWithExpansionWithSelect extends Result {
		private final ExpansionWithSelect ews;
		
		private ResultWithExpansionWithSelect(Expander expander, ExpansionWithSelect ews) {
			super(expander);
			this.ews = ews;
		}

		@Override
		protected Iterator<RelationshipWithSelect> getRelationships() {
			return ews.getRelationships().iterator();
		}

	}

}
