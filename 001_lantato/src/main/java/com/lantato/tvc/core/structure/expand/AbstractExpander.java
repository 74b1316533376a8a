/*
 * Base behaviour shared by expanders: collapsing a node removes its child nodes, full and
 * multi-level expansion count as supported unless a subclass overrides them, and a subclass finds
 * its successor through the structure's expander chain.
 */
package com.lantato.tvc.core.structure.expand;

import com.lantato.tvc.core.structure.Expander;
import com.lantato.tvc.core.structure.ExpanderBasedStructureBean;
import com.lantato.tvc.core.structure.StructureBeanNode;

public abstract class AbstractExpander implements Expander {

    /**
     * {@inheritDoc}
     */
    public void collapseNode(final ExpandCtx ctx, final StructureBeanNode node) {
        node.removeChildNodes(true);
    }

    /**
     * {@inheritDoc}
     */
    public boolean isFullExpandSupported(final ExpanderBasedStructureBean str) {
        // Defaults to true; FilterExpander overrides this and requires a view whose filters allow
        // a full expand.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isMultiLevelExpandSupported(final ExpanderBasedStructureBean str) {
        return true;
    }

    /**
     * @param str
     *            The structure bean
     * @return The next {@link Expander} in the {@link ExpanderChain}
     */
    protected Expander getNext(final ExpanderBasedStructureBean str) {
        // Asks the structure bean's chain for the expander after this instance each time it is
        // called.
        return str.getExpanderChain().getNext(this);
    }

}
