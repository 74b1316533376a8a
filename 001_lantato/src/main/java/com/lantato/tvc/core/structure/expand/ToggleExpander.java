/*
 * Expander whose expand and collapse calls leave nodes untouched. It still reports combinable
 * filter mode and support for full and multi-level expansion, so callers accept every expand
 * request even though no children are ever added.
 */
package com.lantato.tvc.core.structure.expand;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.structure.Expander;
import com.lantato.tvc.core.structure.ExpanderBasedStructureBean;
import com.lantato.tvc.core.structure.StructureBeanNode;

public class ToggleExpander implements Expander
{
    public FilterMode getFilterMode(ExpanderBasedStructureBean structure)
    {
        return Expander.COMBINABLE;
    }

    /**
     * The node stays unchanged whatever levels is.
     */
    public void expandNode(ExpandCtx ctx, StructureBeanNode node,
        int levels) throws TVCException
    {
        // Do nothing        
    }

    public void collapseNode(ExpandCtx ctx, StructureBeanNode node)
    {
        // Do nothing
    }
    
    public boolean isFullExpandSupported(ExpanderBasedStructureBean str)
    {
        return true;
    }
    
    public boolean isMultiLevelExpandSupported(ExpanderBasedStructureBean str)
    {
        return true;
    }
}
