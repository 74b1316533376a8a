package com.lantato.tvc.core.structure.expand;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.db.jpo.JPOName;
import com.lantato.tvc.core.db.jpo.JPOUtils;
import com.lantato.tvc.core.structure.Expander;
import com.lantato.tvc.core.structure.ExpanderBasedStructureBean;
import com.lantato.tvc.core.structure.StructureBeanNode;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * An {@link Expander} implementation that expands using a JPO name
 *
 * <p>
 * The JPO will access the parameters specified in the underlying
 * {@link ExpanderBasedStructureBean}'s {@link Environment}, plus the following parameters:
 * <table>
 * <tr>
 * <td>objectId
 * <td>The object ID to expand
 * <tr>
 * <td>rootId
 * <td>The object ID of the root node
 * <tr>
 * <td>parentId
 * <td>The object ID of the structure bean's environment
 * <tr>
 * <td>relationshipId
 * <td>The relationship ID used to connect to the parent
 * <tr>
 * <td>filter
 * <td>The names of the filters that are currently active on the associated view
 * <tr>
 * <td>filterList
 * <td>The names of the filters that are currently active on the associated view separated by a comma
 * <tr>
 * <td>view
 * <td>The view name
 * <tr>
 * <td>role
 * <td>The role that the view represents
 * </table>
 *
 * <p>
 * The returned maps must contain a "id[connection]" key and/or an "id" key (connected object). The
 * "from" parameter is optional. If it is not specified it is assumed to be a connection FROM the parent.
 * </p>
 */
public class JPOExpander extends AbstractExpander implements Expander {

    private static final Logger logger = Logger.getLogger(JPOExpander.class);

    private final JPOName expandJPOName;

    private final FilterMode filterMode;

    public JPOExpander() {
        this(null, null);
    }

    /**
     * Creates a new instance of the expander.
     *
     * @param expandJPOName
     *            The {@link JPOName} that is to be executed on expand requests. If null, the instance will not
     *            function unless {@link #getExpandJPOName(ExpanderBasedStructureBean)} is overridden in a sub-class
     * @param filterMode
     *            The filter mode, {@link Expander#FIXED} if null
     */
    public JPOExpander(final JPOName expandJPOName, final FilterMode filterMode) {
        // A null filter mode is replaced with FIXED here, once, so getFilterMode never returns
        // null.
        this.filterMode = filterMode == null ? FIXED : filterMode;
        this.expandJPOName = expandJPOName;
    }

    /**
     * {@inheritDoc}
     */
    public FilterMode getFilterMode(final ExpanderBasedStructureBean str) {
        return filterMode;
    }

    public void expandNode(final ExpandCtx ctx, final StructureBeanNode node, final int levels) throws TVCException {
        node.removeChildNodes(true);
        expandNodeImpl(ctx, node, node, levels);
    }

    /**
     * Expands the specified node using the configured JPO.
     * <p>
     * Recurses into the child nodes unless {@code level == 1}; a level of 0 means a full expand
     * </p>
     *
     * @param origin
     *            The node being expanded
     * @param node
     *            The node to expand
     * @param level
     *            The number of levels to expand
     * @throws TVCException
     *             On errors
     */
    protected void expandNodeImpl(final ExpandCtx ctx, final StructureBeanNode origin, final StructureBeanNode node,
            int level) throws TVCException {
        // The JPO name is looked up again at every recursion level. With no name, nothing is
        // added, and the node has already been cleared.
        final JPOName name = getExpandJPOName(ctx.getStructure());
        if (name == null) {
            logger.error("Expand JPO not defined");
            return;
        }
        // Only a full expand (level 0) can loop without end, so only then is the path back to the
        // origin checked for the same object or relationship. A repeat stops this branch quietly.
        if (level == 0) {
            if (node != origin) {
                // Detect circular references
                final String objectId = node.getObjectId();
                final String relationshipId = node.getRelationshipId();
                StructureBeanNode parent = node.getParent();
                while (parent != null) {
                    if (objectId != null) {
                        if (objectId.equals(parent.getObjectId())) {
                            if (logger.isDebugEnabled()) {
                                logger.debug("Detected circular object reference. Abort full expand.");
                            }
                            return;
                        }
                    }
                    if (relationshipId != null) {
                        if (relationshipId.equals(parent.getRelationshipId())) {
                            if (logger.isDebugEnabled()) {
                                logger.debug("Detected circular relationship reference. Abort full expand.");
                            }
                            return;
                        }
                    }
                    // The check stops at the origin, so ancestors above the expanded node do not
                    // cut off the expansion.
                    if (parent == origin) {
                        break;
                    }
                    parent = parent.getParent();
                }
            }
        }
        final List<Map<Object, Object>> mapList = JPOUtils.getObjectList(name, createEnv(ctx, node));
        if (mapList != null) {
            final Iterator<Map<Object, Object>> itr = mapList.iterator();
            while (itr.hasNext()) {
                final Map<Object, Object> map = itr.next();
                String objectId = (String) map.get("id");
                String relationshipId = (String) map.get("id[connection]");
                if (relationshipId == null && objectId == null) {
                    logger.error("Map returned by JPO did not contain relationship or object ID (\"id[connection]\", \"id\")");
                    continue;
                }
                // A connection counts as from the parent unless "from" says otherwise. A value of
                // an unknown type is logged, and the default is kept.
                boolean from = true;
                final Object o = map.get("from");
                if (o != null) {
                    if (o instanceof Boolean) {
                        from = ((Boolean) o).booleanValue();
                    } else if (o instanceof String) {
                        from = "true".equalsIgnoreCase((String) o);
                    } else {
                        logger.error("Illegal object type on \"from\" parameter: " + o.getClass().getName());
                    }
                }
                node.addChild(ctx.newStructureNode(relationshipId, objectId, from));
            }
            // Example: level 3 expands the children with 2, and they in turn with 1, which stops.
            // Level 0 stays 0, so the recursion runs until the cycle check or an empty JPO result
            // ends it.
            if (level > 1) {
                level--;
            } else if (level == 1) {
                // Done
                return;
            }
            for (final Iterator<StructureBeanNode> children = node.getChildNodes(); children.hasNext();) {
                final StructureBeanNode n = children.next();
                expandNodeImpl(ctx, origin, n, level);
            }
        }
    }

    /**
     * @param str
     *            The {@link ExpanderBasedStructureBean}
     * @return The JPO name passed to the constructor
     * @throws TVCException
     *             On errors
     */
    protected JPOName getExpandJPOName(final ExpanderBasedStructureBean str) throws TVCException {
        return expandJPOName;
    }

    /**
     * <p>
     * Creates a copy of the underlying {@link ExpanderBasedStructureBean}'s {@link Environment} populated with
     * additional values and returns it.
     * </p>
     *
     * @param ctx
     *            The ExpandCtx
     * @param node
     *            The node to expand
     * @return The {@link Environment}
     */
    public static Environment createEnv(final ExpandCtx ctx, final StructureBeanNode node) {
        final ExpanderBasedStructureBean str = ctx.getStructure();
        // Copies the structure's environment, so that the per-node values set below do not leak
        // into the shared one.
        Environment env = str.getEnv();
        if (env != null) {
            env = new Environment(env);
        } else {
            env = new Environment();
        }
        env.setObjectId(node.getObjectId());
        env.setRelationshipId(node.getRelationshipId());
        env.put("view", ctx.getStructure().getView().getName());
        final String[] active = ctx.getStructure().getView().getActiveFilterNames();
        if (active != null && active.length > 0) {
            env.put("filter", active);
            env.put("filterList", StringUtils.concat(active, ","));
        }
        String s = ctx.getStructure().getView().getRoleName();
        if (s != null) {
            env.put("role", s);
        }
        // Walks up to the top node to find the root object ID. The parentId set further down comes
        // from the structure environment, not from the node's parent.
        StructureBeanNode n = node;
        while (n.hasParent()) {
            n = n.getParent();
        }
        final String rootOID = n.getObjectId();
        if (rootOID != null) {
            env.put("rootId", rootOID);
        }
        final Environment structureEnv = ctx.getStructure().getEnv();
        s = structureEnv != null ? structureEnv.getObjectId() : null;
        if (s != null) {
            env.put("parentId", s);
        }
        return env;
    }
}
