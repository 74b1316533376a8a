package com.lantato.tvc.core.gui.toppanel.form.render;

import com.lantato.tvc.core.gui.resource.Resource;
import com.lantato.tvc.core.gui.table.CellValue;
import com.lantato.tvc.core.gui.table.render.CellRenderer;
import com.lantato.tvc.core.gui.toppanel.form.Field;

import java.util.List;

/**
 * <p>
 * This class is responsible for rendering a field of a TopPanel form.
 * </p>
 */
public interface FieldCellRenderer
        extends CellRenderer
{

    /**
     * <p>
     * Returns the resources, such as javascript or CSS, that this FieldCellRenderer needs in the
     * head of the page. May return null.
     * </p>
     */
    public abstract List<Resource> getHeadResources( FieldRenderContext context );

    /**
     * Writes the whole field, label included, through the context's writer. The render tag calls
     * it once per field.
     */
    void renderField( FieldRenderContext context );

    /**
     * Writes only the field's value part.
     */
    void renderFieldValues( FieldRenderContext context );

    /**
     * Provides identifier of the renderable UI-element that takes
     * value from the server, contains browser or user calculated value
     * and pass it back to the server
     * 
     * @param  aValue might be relevant to find the object id
     * @return UI-element object id
     */
    String getInputId( Field aField, CellValue aValue );
}
