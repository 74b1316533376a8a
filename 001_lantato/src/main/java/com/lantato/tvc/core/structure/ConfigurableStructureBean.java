/*
 * A structure bean whose tree expansion is driven by configured type and relationship patterns,
 * object and relationship where clauses, from/to direction flags, and lists of object and
 * relationship selects. The shared default expander reads these settings from the bean being
 * expanded. It clears the node's children, runs a database expansion, and rebuilds the subtree
 * from the flat, level-ordered result using a stack of ancestors. Settings are read and written
 * under the bean's monitor, and the select lists are handed out as clones or arrays. Navigating
 * creates a new bean of this class rooted at the target, and onNavigate then copies every setting
 * onto it.
 */
package com.lantato.tvc.core.structure;

import com.lantato.tvc.commons.collections15.IteratorUtils;
import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.db.BusinessObjectUtils;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.structure.expand.AbstractExpander;
import com.lantato.tvc.core.table.AbstractTableBean;
import com.lantato.tvc.core.table.NavigationHandler;
import com.lantato.tvc.core.table.TableBean;
import com.lantato.tvc.core.table.TableData;
import com.lantato.tvc.core.util.StringUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import matrix.db.BusinessObject;
import matrix.db.RelationshipWithSelect;
import matrix.util.StringList;

public class ConfigurableStructureBean extends ExpanderBasedStructureBean {

    /**
     * Shared by all instances, so it keeps no per-bean state: every call takes its settings from
     * the structure held by the context.
     */
    private static final Expander DEFAULT_EXPANDER = new AbstractExpander() {
    	
    	// Read once when the class is initialised and defaults to true; it picks the
    	// iterator-based expansion path in expandNode.
    	private final boolean expandWithIterator = TVCSystem.getInstance().getBooleanProperty("tvc.core.structure.cfgStructureBean.useIterator", true);

        @Override
        public FilterMode getFilterMode(ExpanderBasedStructureBean structure) {
            return FIXED;
        }

        @Override
        public boolean isFullExpandSupported(ExpanderBasedStructureBean structure) {
            // Full expand is offered only when exactly one direction is set: from=true with
            // to=false gives true, while both true or both false gives false.
            final ConfigurableStructureBean c = ((ConfigurableStructureBean) structure); 
            return (c.isFrom() != c.isTo());
        }

        @Override
		public void expandNode(final ExpandCtx ctx, final StructureBeanNode node, final int levels) throws TVCException {
			final ConfigurableStructureBean c = (ConfigurableStructureBean) ctx.getStructure();
			// Existing children are dropped first, so expanding a node again rebuilds its subtree
			// instead of appending a second copy of the same rows.
			node.removeChildNodes(true);
			if (expandWithIterator) {
				// Besides the configured selects, "id" is always selected on both objects and
				// relationships; depth is limited to the requested number of levels.
				loadIntoNode(ctx, c, node, com.lantato.tvc.core.db.Expander.create(node.getObjectId()).setExpandDirection(c.isFrom(), c.isTo()).setUseExpansionIterator(true).expandTo(levels).rel(c.getRelationshipPattern()).type(c.getTypePattern()).objectSelect("id").objectSelect(c.getBusSelectList()).
						relSelect("id").relSelect(c.getRelSelectList()).objectWhere(c.getObjectWhereClause()).relWhere(c.getRelationshipWhereClause()).perform());
			} else
				loadIntoNode(ctx, c, node, expand(c, node, levels));
		}

		// Turns the depth-first, level-ordered rows into a tree, with the stack top always being
		// the parent for the current row. For example, levels 1,2,2,1 attach row 1 to node, push
		// row 1 and attach row 2 to it, attach row 3 to row 1 too, then pop once and attach row 4
		// to node.
		private void loadIntoNode(final ExpandCtx ctx, final ConfigurableStructureBean c, final StructureBeanNode node, final com.lantato.tvc.core.db.Expander.Result result) throws TVCException {
			final StringList busSelect = c.getBusSelectList();
			final StringList relSelect = c.getRelSelectList();
			final Stack<StructureBeanNode> stack = new Stack<>();
			stack.push(node);
			
			StructureBeanNode prevNode = null;
			StructureBeanNode newNode = null;
			StructureBeanNode parentNode = null;
			
			com.lantato.tvc.core.db.Expander.Row current = null;
			com.lantato.tvc.core.db.Expander.Row previous = null;
			
			for (com.lantato.tvc.core.db.Expander.Row row : result) {
				previous = current;
				// The node built for the previous row, or the expanded node itself before any row
				// has been handled.
				prevNode = (newNode != null) ? newNode : node;
				
				current = row;
				newNode = createNode(ctx, current.getRel(), c.isFrom(), busSelect, relSelect);
				
				if (previous != null) {
					int currentLevel = current.getLevel();
					int previousLevel = previous.getLevel();
					// A deeper row makes the previous row's node its parent; a shallower row pops
					// one stack entry per level climbed, so going from level 3 back to level 1
					// pops twice.
					if (currentLevel > previousLevel) {
						stack.push(prevNode);
					} else if (currentLevel < previousLevel) {
						for (int j = currentLevel; j < previousLevel; j++)
							stack.pop();
					}
				}
				parentNode = stack.peek();
				parentNode.addChild(newNode);
			}
		}
		
		private List<RelationshipWithSelect> expand(final ConfigurableStructureBean c, final StructureBeanNode node, final int level) throws TVCException {
				// A business object cannot be built without an ID, so the expansion fails early
				// with a message rather than querying.
				if (node.getObjectId() == null) {
					throw new TVCException("Unable to expand node as no object ID");
				}
				final BusinessObject bo = BusinessObjectUtils.newBusinessObject(node.getObjectId());
				// The level is narrowed to short to fit this call, and only the relationships of
				// the result are used.
				return BusinessObjectUtils.<RelationshipWithSelect> expandSelect(bo, c.getRelationshipPattern(), c.getTypePattern(),
						c.getBusSelectList(), c.getRelSelectList(), c.isTo(), c.isFrom(), (short)level, c.getObjectWhereClause(),
							c.getRelationshipWhereClause(), false, (short) 0, false).getRelationships();
		}
		
		// Same stack-based rebuild as the iterator variant, but walking an already loaded list by
		// index and using the short levels the relationships carry.
		private void loadIntoNode(final ExpandCtx ctx, final ConfigurableStructureBean c,
				final StructureBeanNode node, final List<RelationshipWithSelect> relationships) throws TVCException {
			
			final StringList busSelect = c.getBusSelectList();
			final StringList relSelect = c.getRelSelectList();
			final Stack<StructureBeanNode> stack = new Stack<>();
			stack.push(node);
			
			StructureBeanNode prevNode = null;
			StructureBeanNode newNode = null;
			StructureBeanNode parentNode = null;
			RelationshipWithSelect currentRel = null;
			RelationshipWithSelect previousRel = null;
			
			for (int i = 0; i < relationships.size(); i++) {
				
				previousRel = currentRel;
				prevNode = (newNode != null) ? newNode : node;
				currentRel = relationships.get(i);
				newNode = createNode(ctx, currentRel, c.isFrom(), busSelect, relSelect);
				
				if (previousRel != null) {
					short currentLevel = currentRel.getLevel();
					short previousLevel = previousRel.getLevel();
					if (currentLevel > previousLevel) {
						stack.push(prevNode);
					} else if (currentLevel < previousLevel) {
						for (short j = currentLevel; j < previousLevel; j++)
							stack.pop();
					}
				}
				parentNode = stack.peek();
				parentNode.addChild(newNode);
			}
		}
		
		private StructureBeanNode createNode(final ExpandCtx ctx, final RelationshipWithSelect rel, boolean from, final StringList busSelect, final StringList relSelect) throws TVCException {
			
			final BusinessObject object = rel.getTarget();
			// The node keeps the from flag only when the target is the relationship's to end; a
			// target reached from the other end records false, and a false flag always stays
			// false.
			from &= object.equals(rel.getTo());
			
			final StructureBeanNode node = ctx.newStructureNode( rel.getName(), object.getObjectId(), from);
			
			// The row's depth is stored under "level" as an int so it can be read back later.
			node.putData("level", (int) rel.getLevel());
			
			//-- BUS SELECT --
			StringList sl = null;
			String s = null;
			// Each object select is stored under its own key: the select "name" ends up as
			// "busSelect.name", holding the list of values taken from the target object.
			for (int i = 0; i < busSelect.size(); i++) {
				s = (String) busSelect.get(i);
				sl = rel.getTargetSelectDataList(s);
				node.putData("busSelect." + s, sl);
			}
			
			//-- REL SELECT --
			for (int i = 0; i < relSelect.size(); i++) {
				// Relationship selects use the relationship's own values and are keyed the same
				// way with the "relSelect." prefix.
				s = (String) relSelect.get(i);
				sl = rel.getSelectDataList(s);
				node.putData("relSelect." + s, sl);
			}
			
			return node;
		    }
		};
    @Override
	public Expander getDefaultExpander() {
	return DEFAULT_EXPANDER;
    }
    /**
     * Patterns and where clauses are passed as they are to the database expansion; no defaults are
     * set here, so they start as null.
     */
    private String typePattern;
    private String relationshipPattern;
    private String objectWhereClause;
    private String relationshipWhereClause;
    /**
     * Direction flags; the expander passes both to the expansion, and the pair also decides
     * isFullExpandSupported.
     */
    private boolean from;
    private boolean to;
    /**
     * Select lists kept free of duplicates by the add methods; the expander only ever reads clones
     * of them.
     */
    private StringList busSelect = new StringList();
    private StringList relSelect = new StringList();


    /**
     * Visuals are fixed for this bean, while the table and view may be changed.
     */
    public ConfigurableStructureBean() {
        setVisualsChangeable(false);
        setTableChangeable(true);
        setViewChangeable(true);
    }

    /**
     * Gives the clone its own copies of the select lists through the cloning getters, so that
     * adding a select to one bean does not show up in the other.
     */
    @Override
    protected void onClone(TableBean<StructureBeanNode> c) {
        super.onClone(c);
        final ConfigurableStructureBean csb = (ConfigurableStructureBean) c;
        if (this.busSelect != null) {
            csb.busSelect = getBusSelectList();
        }
        if (this.relSelect != null) {
            csb.relSelect = getRelSelectList();
        }
    }

    /**
     * Adding the same select twice keeps a single entry, so the expansion never requests it twice.
     */
    public synchronized void addBusSelect(String selectStatement) {
        if (this.busSelect.indexOf(selectStatement) == -1) {
            this.busSelect.addElement(selectStatement);
        }
    }

    public synchronized void removeBusSelect(String selectStatement) {
        this.busSelect.remove(selectStatement);
    }

    /**
     * The array is taken while holding the monitor, and the returned iterator walks that array
     * rather than the live list.
     */
    public Iterator<String> getBusSelects() {
    	String[] arr;
        synchronized (this) {
        	arr = StringUtils.toArray(this.busSelect);
        }
        return IteratorUtils.arrayIterator(arr);
    }

    /**
     * Returns a clone so callers such as the expander cannot change the bean's list.
     */
    protected StringList getBusSelectList() {
        return (StringList) this.busSelect.clone();
    }

    public synchronized void addRelSelect(String selectStatement) {
        if (this.relSelect.indexOf(selectStatement) == -1) {
            this.relSelect.addElement(selectStatement);
        }
    }

    public synchronized void removeRelSelect(String selectStatement) {
        this.relSelect.remove(selectStatement);
    }

    public Iterator<String> getRelSelects() {
    	String[] arr;
    	synchronized (this) {
        	arr = StringUtils.toArray(this.relSelect);
        }
        return IteratorUtils.arrayIterator(arr);
    }

    protected synchronized StringList getRelSelectList() {
        return (StringList) this.relSelect.clone();
    }

    public synchronized String getTypePattern() {
        return typePattern;
    }

    public synchronized void setTypePattern(String typePattern) {
        this.typePattern = typePattern;
    }

    public synchronized String getRelationshipPattern() {
        return relationshipPattern;
    }

    public synchronized void setRelationshipPattern(String relationshipPattern) {
        this.relationshipPattern = relationshipPattern;
    }

    public synchronized String getObjectWhereClause() {
        return objectWhereClause;
    }

    public synchronized void setObjectWhereClause(String objectWhereClause) {
        this.objectWhereClause = objectWhereClause;
    }

    public synchronized String getRelationshipWhereClause() {
        return relationshipWhereClause;
    }

    public synchronized void setRelationshipWhereClause(String relationshipWhereClause) {
        this.relationshipWhereClause = relationshipWhereClause;
    }

    public synchronized boolean isFrom() {
        return from;
    }

    public synchronized void setFrom(boolean value) {
        from = value;
    }

    public synchronized boolean isTo() {
        return to;
    }

    public synchronized void setTo(boolean value) {
        to = value;
    }

    @Override
    protected NavigationHandler createNavigationHandler(Environment env, String objectId, String relationshipId) throws TVCException {
        return new NavigationHandlerImpl(env, objectId, relationshipId);
    }
    
    /**
     * Builds the bean for the navigated target as a fresh instance rooted at the relationship and
     * object; its configuration is filled in afterwards by onNavigate.
     */
    private static final class NavigationHandlerImpl extends AbstractTableBean.DefaultNavigationHandler {
        
        private static final long serialVersionUID = 1L;

        private NavigationHandlerImpl(Environment env, String objectId, String relationshipId) {
            super(env, objectId, relationshipId);
        }
        
        @Override
        protected TableBean<? extends TableData> createTableBean() throws TVCException {
            ConfigurableStructureBean csb = new ConfigurableStructureBean();
            csb.setRoot(getRelationshipId(), getObjectId());
            return csb;
        }

    }

    /**
     * Only tables of this class receive the settings; selects go through the add methods, so any
     * already present on the target are not duplicated.
     */
    @Override
    protected void onNavigate(TableBean<? extends TableData> table, String objectId) throws TVCException {
        super.onNavigate(table, objectId);
        if (table instanceof ConfigurableStructureBean) {
            ConfigurableStructureBean other = (ConfigurableStructureBean) table;
            other.setTypePattern(getTypePattern());
            other.setRelationshipPattern(getRelationshipPattern());
            other.setObjectWhereClause(getObjectWhereClause());
            other.setRelationshipWhereClause(getRelationshipWhereClause());
            other.setFrom(isFrom());
            other.setTo(isTo());
            Iterator<String> busSel = getBusSelects();
            while (busSel.hasNext()) {
                other.addBusSelect(busSel.next());
            }
            Iterator<String> relSel = getRelSelects();
            while (relSel.hasNext()) {
                other.addRelSelect(relSel.next());
            }
        }
    }

}
