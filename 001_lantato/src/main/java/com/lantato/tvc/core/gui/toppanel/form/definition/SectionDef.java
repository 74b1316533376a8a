package com.lantato.tvc.core.gui.toppanel.form.definition;

import com.lantato.tvc.core.db.access.AccessAware;
import com.lantato.tvc.core.db.access.AccessDef;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Definition of a form section that holds its fields in the order they were added.
 */
public class SectionDef implements AccessAware {

    private final List<FieldDef> fields = new ArrayList<FieldDef>();
    private String renderType;

    private final AccessDef access = new AccessDef();


    /**
     * {@inheritDoc}
     */
    public AccessDef getAccessDef() {
        return access;
    }


    /**
     * Get fields.
     *
     * @return an unmodifiable list of the top panel form fields.
     */
    public List<FieldDef> getFields() {
        // A read-only view; fields are added through addField only.
        return Collections.unmodifiableList(fields);
    }


    /**
     * Add a top panel form field.
     *
     * @param field top panel form field.
     */
    public void addField(FieldDef field) {
        fields.add(field);
    }


    /**
     * Get render type.
     *
     * @return the renderType
     */
    public String getRenderType() {
        return renderType;
    }


    /**
     * Set render type.
     *
     * @param renderType the renderType to set
     */
    public void setRenderType(String renderType) {
        this.renderType = renderType;
    }


    /**
     * Freezes the section's access and every field; fields added after this are not frozen unless
     * init is called again.
     */
    public void init() {

        access.setReadOnly();

        for (FieldDef field : fields) {
            field.init();
        }
    }
}
