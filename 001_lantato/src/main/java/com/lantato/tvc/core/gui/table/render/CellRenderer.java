/*
 * Marker interface for cell renderers that declares no methods.
 */
package com.lantato.tvc.core.gui.table.render;

public interface CellRenderer
{
}
