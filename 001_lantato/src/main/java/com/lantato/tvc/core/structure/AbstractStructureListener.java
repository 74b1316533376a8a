package com.lantato.tvc.core.structure;

/**
 * An abstract {@link StructureListener} empty implementation.
 * 
 * @see StructureListener
 */
abstract public class AbstractStructureListener implements StructureListener {

    /**
     * No-op, so subclasses override only the events they handle.
     */
    @Override
    public void nodeExpanded(StructureEvent ev) {
    }

    @Override
    public void nodeCollapsed(StructureEvent ev) {
    }

}
