package com.lantato.tvc.core.structure.expand;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.TVCSystemProperties;
import com.lantato.tvc.core.db.BusinessObjectUtils;
import com.lantato.tvc.core.db.MQLUtils;
import com.lantato.tvc.core.db.filter.Filters;
import com.lantato.tvc.core.db.jdl.JDLFactory;
import com.lantato.tvc.core.gui.view.View;
import com.lantato.tvc.core.structure.DefaultStructureBean;
import com.lantato.tvc.core.structure.Expander;
import com.lantato.tvc.core.structure.ExpanderBasedStructureBean;
import com.lantato.tvc.core.structure.StructureBean;
import com.lantato.tvc.core.structure.StructureBeanNode;
import com.lantato.tvc.core.util.EnvironmentUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;
import java.util.StringTokenizer;

import matrix.db.BusinessObject;
import matrix.db.ExpandRelationship;
import matrix.db.ExpandRelationshipList;
import matrix.db.Expansion;

/**
 * <p>
 * An {@link Expander} that expands based on filter definitions
 * </p>
 *
 * The default configuration can be biased via the following system properties:
 * <ul>
 * <li>tvc.core.structure.expandWithMQL</li>
 * <li>tvc.core.structure.expandWithMQL.delim</li>
 * <li>tvc.core.structure.expandWithMQL.bosExpand</li>
 * <li>tvc.core.structure.reuseNodesOnExpand</li>
 * <li>tvc.core.structure.translateFiltersToMQL</li>
 * </ul>
 *
 * @see Filters#getExpandStatement(String, int, String, String, boolean, char)
 * @see ExpandRelationship
 */
public class FilterExpander extends AbstractExpander implements Expander {

    /**
     * Every instance shares this logger and the configuration flags below, which are read once
     * when the class loads; later property changes take effect only after a reload.
     */
    private static final Logger logger = Logger.getLogger(FilterExpander.class);

    /**
     * Whether to execute expansions using MQL (system property tvc.core.structure.expandWithMQL)
     */
    private static final boolean EXPAND_WITH_MQL = TVCSystem.getInstance()
            .getBooleanProperty("tvc.core.structure.expandWithMQL",
                    TVCSystemProperties.STRUCTURE_EXPAND_WITH_MQL_DEFAULT);

    /**
     * Delimiter for MQL execution (default '|', system property tvc.core.structure.expandWithMQL.delim)
     */
    private static final char EXPAND_WITH_MQL_DELIM = TVCSystem.getInstance()
            .getProperty("tvc.core.structure.expandWithMQL.delim", "|").charAt(0);

    /**
     * Whether to perform MQL executions using BOS method for connection to server (system property
     * tvc.core.structure.expandWithMQL.bosExpand)
     */
    private static final boolean EXPAND_WITH_MQL_BOS = TVCSystem.getInstance()
            .getBooleanProperty("tvc.core.structure.expandWithMQL.bosExpand",
                    TVCSystemProperties.STRUCTURE_EXPAND_WITH_MQL_BOS_DEFAULT);

    /**
     * Whether to reuse {@link StructureBeanNode}s on re-expands (system property
     * tvc.core.structure.reuseNodesOnExpand)
     */
    private static final boolean REUSE_NODES_ON_EXPAND = TVCSystem.getInstance()
            .getBooleanProperty("tvc.core.structure.reuseNodesOnExpand",
                    TVCSystemProperties.REUSE_NODES_ON_EXPAND_DEFAULT);


    /**
     * Whether to translate filters to MQL (system property tvc.core.structure.translateFiltersToMQL)
     */
    private static final boolean TRANSLATE_FILTERS_TO_MQL = TVCSystem.getInstance()
            .getBooleanProperty("tvc.core.structure.translateFiltersToMQL",
                    TVCSystemProperties.TRANSLATE_FILTERS_TO_MQL_DEFAULT);

    /**
     * The combinable filter instance
     */
    private static final FilterExpander COMBINABLE_FILTER_INSTANCE = new FilterExpander(Expander.COMBINABLE);

    /**
     * The single filter instance
     */
    private static final FilterExpander SINGLE_FILTER_INSTANCE = new FilterExpander(Expander.SINGLE);

    /**
     * The fixed filter instance
     */
    private static final FilterExpander FIXED_FILTER_INSTANCE = new FilterExpander(Expander.FIXED);

    /**
     * @return The fixed filter instance
     */
    public static Expander getFixedFilterInstance() {
        return FIXED_FILTER_INSTANCE;
    }

    /**
     * @return The single filter instance
     */
    public static Expander getSingleFilterInstance() {
        return SINGLE_FILTER_INSTANCE;
    }

    /**
     * @return The combinable filter instance
     */
    public static Expander getCombinableFilterInstance() {
        return COMBINABLE_FILTER_INSTANCE;
    }

    /**
     * Fixed for the life of the instance and returned for every structure bean, whichever bean is
     * passed in.
     */
    private final FilterMode filterMode;

    /**
     * Creates a new instance with {@link Expander#COMBINABLE} filter mode
     */
    public FilterExpander() {
        this(COMBINABLE);
    }

    /**
     * Creates a new instance with the specified filter mode
     *
     * @param filterMode
     *            See {@link #getFilterMode(ExpanderBasedStructureBean)}
     */
    public FilterExpander(final FilterMode filterMode) {
        this.filterMode = filterMode;
    }

    /**
     * {@inheritDoc}
     */
    public FilterMode getFilterMode(final ExpanderBasedStructureBean str) {
        return filterMode;
    }

    /**
     * @return Whether expansions should be performed by using MQL.
     *         <p>
     *         Depends on the value of the system property tvc.core.structure.expandWithMQL, falling back to
     *         {@link TVCSystemProperties#STRUCTURE_EXPAND_WITH_MQL_DEFAULT}.
     *         </p>
     */
    protected boolean getExecWithMQL() {
        return EXPAND_WITH_MQL;
    }

    /**
     * @return Whether MQL expansions should be performed using the BOS method of connecting to the Matrix server
     */
    protected boolean getExecWithBosExpand() {
        return EXPAND_WITH_MQL_BOS;
    }

    /**
     * @return Translate filters to MQL
     */
    protected boolean isTranslateFiltersToMQL() {
        return TRANSLATE_FILTERS_TO_MQL;
    }

    /**
     * @return Whether {@link StructureBeanNode}s should be reused on re-expands
     */
    protected boolean getReuseNodesOnExpand() {
        return REUSE_NODES_ON_EXPAND;
    }

    /**
     * @return The MQL expander delimiter
     */
    protected char getMQLExpandDelimiter() {
        return EXPAND_WITH_MQL_DELIM;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isFullExpandSupported(final ExpanderBasedStructureBean str) {
        final View view = str.getView();
        if (view == null) {
            logger.error("No view when checking whether full expand is supported");
            return false;
        }
        // Locks on the view while its filters are read so that no other thread can swap or change
        // them mid-check. A view without filters does not support a full expand.
        synchronized (view) {
            final Filters filters = view.getFilters();
            if (filters != null && filters.isFullExpandSupported()) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public void expandNode(final ExpandCtx ctx, final StructureBeanNode node, final int levels) throws TVCException {
        // The MQL path clears or reuses children inside NodeStack. The API path must clear them
        // itself, before the fresh relationships are loaded.
        if (getExecWithMQL()) {
            expandMQLImpl(ctx, node, levels);
        } else {
            node.removeChildNodes(true);
            final ExpandRelationshipList erl = expandImpl(ctx, node, levels);
            loadIntoNode(ctx, node, erl);
        }
    }

    /**
     * Expands the specified node using MQL.
     *
     * @param ctx
     *            The context
     * @param node
     *            The node to expand
     * @param level
     *            The number of levels to expand.
     * @throws TVCException
     *             On errors
     */
    protected void expandMQLImpl(final ExpandCtx ctx, final StructureBeanNode node, final int level)
            throws TVCException {
        // When expandable nodes are evaluated, one extra level is fetched, so it can be seen
        // whether the deepest nodes have children. A level of 0 is a full expand and gets no extra
        // level.
        final boolean evaluateExpandableNodes = EnvironmentUtils
                .isEvaluateExpandableNodes(ctx.getStructure().getEnv());
        final String objectId = node.getObjectId();
        if (objectId == null) {
            throw new TVCException("Unable to expand node as no object ID");
        }
        final StructureBean str = ctx.getStructure();
        final String objectWhereClause = getWhereClause(ctx, node, true);
        final String relWhereClause = getWhereClause(ctx, node, false);
        // With an object where clause, the MQL rows can end in an extra delimiter, which the
        // parsing below has to step past.
        final boolean hasObjectWhere = !StringUtils.isOnlyWhitespaceOrEmpty(objectWhereClause);
        final char mqlExpandDelim = getMQLExpandDelimiter();
        // Example: level 2 with evaluation on asks MQL for 3 levels, and the stack is sized to
        // match. Level 0 stays 0.
        final String expandStatement =
                str.getView().getFilters().getExpandStatement(objectId,
                        (level == 0 || !evaluateExpandableNodes) ? level : level + 1, objectWhereClause,
                        relWhereClause, isTranslateFiltersToMQL(), mqlExpandDelim);
        final NodeStack stack =
                new NodeStack(node, (level == 0 || !evaluateExpandableNodes) ? level : level + 1,
                        getReuseNodesOnExpand());
        final boolean debugEnabled = logger.isDebugEnabled();
        long begin = debugEnabled ? System.currentTimeMillis() : 0;
        final JDLFactory jdl = getExecWithBosExpand() ? JDLFactory.getInstance() : null;
        // The BOS route streams tokenized rows from the server. Otherwise the whole MQL output is
        // split into lines on CR and LF, and blank lines are dropped.
        Enumeration<String> lines = (jdl != null) ? jdl.mql().executeTok(expandStatement) : StringUtils
                .toEnumeration(new StringTokenizer(MQLUtils.mql(expandStatement), "\r\n", false));
        if (debugEnabled) {
            final long end = System.currentTimeMillis();
            logger.debug("Time to execute mql for expansion: " + (end - begin));
        }
        boolean invalidateSort = false;
        while (lines.hasMoreElements()) {
            String line = lines.nextElement();
            // A row is parsed from its right end: level|...|direction|objectId|relId, with the
            // optional trailing delimiter handled before the object ID is read. Columns before the
            // direction are never looked at.
            int lastPipe = line.lastIndexOf(mqlExpandDelim);
            final String lineRELID = new String(line.substring(lastPipe + 1));
            if (hasObjectWhere) {
                // Skip potential pipe at the end.
                if (line.charAt(lastPipe - 1) == mqlExpandDelim) {
                    lastPipe--;
                }
            }
            int nextLastPipe = line.lastIndexOf(mqlExpandDelim, lastPipe - 1);
            final String lineOID = new String(line.substring(nextLastPipe + 1, lastPipe));
            int nextNextLastPipe = line.lastIndexOf(mqlExpandDelim, nextLastPipe - 1);
            // A direction column of "to" is treated as the from flag, matching how this expansion
            // lists its rows. Any other value gives false.
            final boolean lineFROM = "to".equalsIgnoreCase(line.substring(nextNextLastPipe + 1, nextLastPipe));
            final int firstPipe = line.indexOf(mqlExpandDelim);
            // The leading column is the depth below the expanded node, starting at 1. Popping to
            // that depth leaves the row's parent on top, because the expanded node is at stack
            // depth 1.
            final int lineLEVEL = Integer.parseInt(line.substring(0, firstPipe));
            final StructureBeanNode linePARENT = stack.popAndPeek(lineLEVEL);
            // Matches only children detached from the current parent, so a node is reused only
            // when relationship ID, object ID and direction all match under the same parent.
            StructureBeanNode lineNODE = stack.findCurrentChild(lineRELID, lineOID, lineFROM);
            if (lineNODE == null) {
                lineNODE = ctx.newStructureNode(lineRELID, lineOID, lineFROM);
                if (evaluateExpandableNodes) {
                    // New nodes start as non-expandable. They become expandable only when a later
                    // row shows a child under them.
                    lineNODE.setExpandable(false);
                }
            } else {
                invalidateSort = true;
                // A reused node keeps its subtree state, but it is marked unexpanded so that it is
                // expanded again on demand.
                lineNODE.setExpanded(false); // a re-expand is always forced
            }
            // Rows from the extra lookahead level are not attached. They only mark their parent as
            // expandable. Example: level 2 drops the rows at level 3.
            if (level == 0 || !evaluateExpandableNodes || lineLEVEL <= level) {
                linePARENT.addChild(lineNODE);
            }
            if (evaluateExpandableNodes) {
                linePARENT.setExpandable(true);
            }
            // Pushed even when not attached, so that deeper rows still resolve their parent by
            // level.
            stack.push(lineNODE);
        }
        if (invalidateSort) {
            // Decendent nodes where moved within the tree. Sorting of the structure bean is now invalid
            ctx.notifySortRequired();
        }
        // Drops the reference to the row enumeration so that it can be collected early.
        lines = null;
    }

    /**
     * Expands the specified node.
     *
     * @param ctx
     *            The context
     * @param node
     *            The node to expand
     * @param level
     *            The number of levels to expand.
     * @return The relationships of the expansion that are not filtered out
     * @throws TVCException
     *             On errors
     */
    protected ExpandRelationshipList expandImpl(final ExpandCtx ctx, final StructureBeanNode node, final int level)
            throws TVCException {
        if (node.getObjectId() == null) {
            throw new TVCException("Unable to expand node as no object ID");
        }
        // Null where clauses become empty strings because the expand call takes strings. The level
        // is cast to short, so values above the short range wrap.
        final Expansion expansion =
                BusinessObjectUtils.expand(BusinessObjectUtils.newBusinessObject(node.getObjectId()), (short) level,
                        emptyIfNull(getWhereClause(ctx, node, true)), emptyIfNull(getWhereClause(ctx, node, false)), ctx
                        .getStructure().getView().getFilters().getVisuals());
        final ExpandRelationshipList erl = expansion.getRelationships();
        final ExpandRelationshipList filtered = new ExpandRelationshipList(erl.size());
        for (int i = 0; i < erl.size(); i++) {
            final ExpandRelationship er = (ExpandRelationship) erl.get(i);
            // The related object is the far end of the relationship, as seen from the node being
            // expanded.
            final BusinessObject bo = er.isFrom() ? er.getTo() : er.getFrom();
            if (er.isFiltered() || bo.isFiltered()) {
                final short currentLevel = er.getLevel();
                if (logger.isDebugEnabled()) {
                    logger.debug("Relationship is filtered out [relid=" + er.getName() + ", oid=" + bo.getObjectId()
                            + ", level=" + currentLevel + "]");
                }
                // Rows come in depth-first order, so every following row with a greater level
                // belongs to the filtered subtree. Advancing i skips those rows, and the for
                // loop's own increment then moves past the last one.
                for (int j = i + 1; j < erl.size(); j++) {
                    final short nextLevel = ((ExpandRelationship) erl.get(j)).getLevel();
                    if (nextLevel <= currentLevel) {
                        break;
                    } else {
                        if (logger.isDebugEnabled()) {
                            logger.debug("Skipping relationship [level=" + nextLevel + "]");
                        }
                        i = j;
                        continue;
                    }
                }
            } else {
                filtered.add(er);
            }
        }
        return filtered;
    }

    /**
     * Loads the {@link ExpandRelationshipList} into the specified node.
     *
     * @param ctx
     *            The context
     * @param node
     *            The node to load into
     * @param erl
     *            The ExpandRelationshipList
     * @throws TVCException
     *             On errors
     */
    protected void loadIntoNode(final ExpandCtx ctx, final StructureBeanNode node, final ExpandRelationshipList erl)
            throws TVCException {
        // Rebuilds the tree from the depth-first rows. The stack holds the chain of ancestors.
        // Going one level deeper pushes the previous node, and going up pops one entry for each
        // level climbed.
        final Stack<StructureBeanNode> stack = new Stack<StructureBeanNode>();
        stack.push(node);
        StructureBeanNode prevNode = null, newNode = null, parentNode = null;
        ExpandRelationship currentRel = null, previousRel = null;
        for (int i = 0; i < erl.size(); i++) {
            previousRel = currentRel;
            prevNode = newNode != null ? newNode : node;
            currentRel = (ExpandRelationship) erl.get(i);
            newNode = ctx.newStructureNode(currentRel.getName(), currentRel.isFrom() ? currentRel.getTo()
                    .getObjectId() : currentRel.getFrom().getObjectId(), currentRel.isFrom());
            if (previousRel != null) {
                final short currentLevel = currentRel.getLevel();
                final short previousLevel = previousRel.getLevel();
                if (currentLevel > previousLevel) {
                    stack.push(prevNode);
                } else if (currentLevel < previousLevel) {
                    // Example: going from level 4 back to level 2 pops twice, which leaves the
                    // level-1 node as the parent.
                    for (short j = currentLevel; j < previousLevel; j++) {
                        stack.pop();
                    }
                }
            }
            parentNode = stack.peek();
            parentNode.addChild(newNode);
        }
    }

    /**
     * @param ctx
     *            The context
     * @param node
     *            The node to get the where clause for
     * @param forObject
     *            true for object where clause, else false for relationship where clause
     * @return The where clause of the underlying {@link DefaultStructureBean} for the node, or null if the structure
     *         bean is of another kind
     */
    protected String getWhereClause(final ExpandCtx ctx, final StructureBeanNode node, final boolean forObject) {
        // Only a DefaultStructureBean carries per-node where clauses. Any other bean expands
        // without them, so null is returned.
        final ExpanderBasedStructureBean ebsb = ctx.getStructure();
        if (ebsb instanceof DefaultStructureBean) {
            final DefaultStructureBean dsb = (DefaultStructureBean) ebsb;
            if (forObject) {
                return dsb.getObjectWhereClause(node);
            } else {
                return dsb.getRelationshipWhereClause(node);
            }
        } else {
            return null;
        }
    }

    /**
     * Builds the node structure from the rows of an MQL expansion.
     * <p>
     * Each row in the resultset contains information about the level in which the node is located. The level indicates where
     * the node is to be attached.
     * </p>
     * <p>
     * When reuse is enabled, the existing children of each pushed node are detached and kept aside so that matching rows
     * can reattach the same {@link StructureBeanNode}s instead of creating new ones. Children that are not matched are
     * expunged when their level is popped.
     * </p>
     */
    private static final class NodeStack {

        /**
         * nodes[i] is the parent for rows at level i+1. When children is not null, children[i]
         * holds the detached, not yet matched former children of nodes[i].
         */
        private final Stack<StructureBeanNode> nodes = new Stack<StructureBeanNode>();

        private Stack<List<StructureBeanNode>> children;

        /**
         * Creates a new stack.
         *
         * @param node
         *            The node to continue expanding from (always added implicitly)
         * @param levels
         *            The levels to continue expansion from
         * @param reuse
         *            Whether nodes are to be reused (requires lookup)
         */
        public NodeStack(final StructureBeanNode node, final int levels, final boolean reuse) {
            // Without reuse, the old subtree is removed at once. With reuse, push() detaches the
            // children so that they can be matched later.
            if (reuse) {
                children = new Stack<List<StructureBeanNode>>();
            } else {
                node.removeChildNodes(true);
            }
            if (levels > 0) {
                // Room for the root plus one entry per level. With 0 (full expand) the stack
                // simply grows as needed.
                nodes.ensureCapacity(levels + 1);
                if (reuse) {
                    children.ensureCapacity(levels + 1);
                }
            }
            push(node);
        }

        /**
         * Pushes the specified node onto the stack.
         *
         * @param node
         *            The node to add
         */
        public void push(final StructureBeanNode node) {
            nodes.push(node);
            if (children != null) {
                List<StructureBeanNode> l;
                final int count = node.getChildCount();
                if (count > 0) {
                    l = new LinkedList<StructureBeanNode>();
                    final Iterator<StructureBeanNode> i = node.getChildNodes();
                    while (i.hasNext()) {
                        l.add(i.next());
                    }
                    // The children are detached here and not expunged; only the ones left
                    // unmatched are expunged later, in pop().
                    node.removeChildNodes();
                } else {
                    l = Collections.emptyList();
                }
                children.push(l);
            }
        }

        /**
         * Removes all nodes downto the specified level.
         *
         * @param level
         *            The level to pop to
         */
        public void pop(final int level) {
            // Leaves exactly `level` entries on the stack. Popping a level expunges the former
            // children that no row claimed. The root is never popped, because row levels are at
            // least 1.
            while (nodes.size() > level) {
                nodes.pop();
                if (children != null) {
                    final List<StructureBeanNode> l = children.pop();
                    for (final StructureBeanNode n : l) {
                        n.expunge();
                    }
                    l.clear();
                }
            }
        }

        /**
         * @return The node on the top of the stack
         */
        public StructureBeanNode peek() {
            return nodes.peek();
        }

        /**
         * Pops the stack on the specified level and returns the parent node
         *
         * @param level
         *            The level to pop to
         * @return The node on the top of the stack
         */
        public StructureBeanNode popAndPeek(final int level) {
            pop(level);
            return peek();
        }

        /**
         * Looks for a node in the collection of children on the current level
         *
         * @param relationshipId
         *            The relationship ID
         * @param objectId
         *            The object ID
         * @param from
         *            The direction
         * @return The node if found, else null
         */
        public StructureBeanNode findCurrentChild(final String relationshipId, final String objectId, final boolean from) {
            if (children == null) {
                return null;
            }
            final List<StructureBeanNode> l = children.peek();
            for (int i = 0; i < l.size(); i++) {
                final StructureBeanNode child = l.get(i);
                if (relationshipId.equals(child.getRelationshipId()) && objectId.equals(child.getObjectId())
                        && (from == child.isFrom())) {
                    // Removing the match makes each old child reusable at most once, and keeps it
                    // from being expunged.
                    l.remove(i);
                    return child;
                }
            }
            return null;
        }
    }

    /**
     * Null becomes an empty string; any other value is returned unchanged.
     */
    private static String emptyIfNull(final String s) {
        return (s == null) ? "" : s;
    }
}
