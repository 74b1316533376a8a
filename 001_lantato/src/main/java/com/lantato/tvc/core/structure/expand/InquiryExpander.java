package com.lantato.tvc.core.structure.expand;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.db.aef.naming.Naming;
import com.lantato.tvc.core.db.inquiry.DefaultInquiry;
import com.lantato.tvc.core.db.inquiry.ListResult;
import com.lantato.tvc.core.db.inquiry.StructureResult;
import com.lantato.tvc.core.structure.Expander;
import com.lantato.tvc.core.structure.ExpanderBasedStructureBean;
import com.lantato.tvc.core.structure.StructureBeanNode;
import com.lantato.tvc.log4j.Logger;

import java.util.List;

/**
 * <p>
 * An {@link Expander} that executes an inquiry.
 * </p>
 * <p>
 * The inquiry will have access to the parameters specified in the {@link Environment} as well as the following parameters:
 * <table>
 * <tr>
 * <td>levels
 * <td>The number of levels to expand. If the inquiry can evaluate a structure it will be up to the inquiry to expand the
 * requested number of levels, otherwise one level is expanded
 * </table>
 * </p>
 */
public class InquiryExpander extends AbstractExpander implements Expander {

    private static final Logger logger = Logger.getLogger(InquiryExpander.class);

    /*
     * The level parameter name
     */
    private static final String LEVEL_PARAM = "levels";

    private final String inquiryName;

    private final FilterMode filterMode;

    public InquiryExpander() {
        this(null, null);
    }

    public InquiryExpander(final String inquiry, final FilterMode filterMode) {
        this.inquiryName = inquiry;
        this.filterMode = filterMode;
    }

    /**
     * @return {@link Expander#FIXED} unless changed at constructor time
     */
    public FilterMode getFilterMode(final ExpanderBasedStructureBean str) {
        // Filter mode defaults to FIXED when none was given. Unlike JPOExpander, the default is
        // applied here on each call and not stored.
        if (filterMode == null) {
            return FIXED;
        }
        return filterMode;
    }

    public void expandNode(final ExpandCtx ctx, final StructureBeanNode node, int levels) throws TVCException {
        String inquiryName = getInquiryName(ctx.getStructure());
        // With no inquiry name, the node is left untouched, and its existing children are not
        // cleared.
        if (inquiryName == null) {
            logger.warn("no inquiry specified???");
            return;
        }
        node.removeChildNodes(true);
        // The inquiry gets the same parameters that a JPO expand would, plus "levels".
        final Environment env = JPOExpander.createEnv(ctx, node);
        // The configured name is resolved through the naming service, and the name itself is the
        // fallback.
        final DefaultInquiry inquiry = new DefaultInquiry(Naming.getInstance().getRealName(inquiryName, inquiryName));
        // Only a structure-capable inquiry honours the requested depth. A list inquiry always
        // yields exactly one level, so 0 (full) and any depth above 1 are reduced to 1.
        if (inquiry.canEvaluateStructure()) {
            env.put(LEVEL_PARAM, Integer.toString(levels));
            final StructureResult res = inquiry.evaluateStructure(env);
            loadIntoNode(ctx, node, res.getRoot());
        } else {
            if (levels != 1) {
                levels = 1; // Levels will be sliced here
            }
            env.put(LEVEL_PARAM, Integer.toString(levels));
            final ListResult listRes = inquiry.evaluateList(env);
            final String[] oids = listRes.getObjectId();
            final String[] rids = listRes.getRelationshipId();
            if (oids != null) {
                final int count = oids.length;
                // Relationship IDs are used only when there is exactly one for each object ID.
                // Otherwise they are all ignored, and children are attached by object only.
                if (rids == null || rids.length != count) {
                    for (int i = 0; i < count; i++) {
                        // List results carry no direction, so every child is added as a from
                        // connection.
                        node.addChild(ctx.newStructureNode(null, oids[i], true));
                    }
                } else {
                    for (int i = 0; i < count; i++) {
                        node.addChild(ctx.newStructureNode(rids[i], oids[i], true));
                    }
                }
            } else if (rids != null) {
                // Relationships without object IDs
                final int count = rids.length;
                for (int i = 0; i < count; i++) {
                    node.addChild(ctx.newStructureNode(rids[i], null, true));
                }
            }
        }
    }

    /**
     * Copies the result tree depth first. If the node factory returns null for an entry, that
     * entry and its whole subtree are skipped.
     */
    protected void loadIntoNode(final ExpandCtx ctx, final StructureBeanNode into, final StructureResult.Node source)
            throws TVCException {
        final List<StructureResult.Node> srcChildren = source.getChildren();
        if (srcChildren != null) {
            for (int i = 0; i < srcChildren.size(); i++) {
                final StructureResult.Node srcChild = srcChildren.get(i);
                final StructureBeanNode child =
                        ctx.newStructureNode(srcChild.getRelid(), srcChild.getOid(), srcChild.isFrom());
                if (child != null) {
                    into.addChild(child);
                    loadIntoNode(ctx, child, srcChild);
                }

            }
        }
    }

    /**
     * @param str
     *            The structure bean
     * @return The inquiry name passed to the constructor
     * @throws TVCException
     *             On errors
     */
    protected String getInquiryName(final ExpanderBasedStructureBean str) throws TVCException {
        return inquiryName;
    }
}
