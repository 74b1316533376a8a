/*
 * Column definition for XML tables that adds a multilingual group header, a multilingual
 * description and a group header background color to AbstractColumnDef. It builds XMLTableColumn
 * instances, which read these values back and resolve them for a locale.
 */
package com.lantato.tvc.core.gui.table.impl.xml;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.gui.table.Column;
import com.lantato.tvc.core.gui.table.Table;
import com.lantato.tvc.core.gui.table.def.impl.AbstractColumnDef;
import com.lantato.tvc.core.util.i18n.MultilingualText;

public class XMLTableColumnDef extends AbstractColumnDef {
    private MultilingualText groupHeader;
    private MultilingualText description;
    /**
     * Kept as the raw string from the XML and passed to the column unchanged.
     */
    private String groupHeaderBGColor;

    public XMLTableColumnDef(XMLTableDef def) {
        super(def);
    }

    @Override
    protected Column createColumnImpl(Table forTable, Environment env) throws TVCException {
        // Passing this definition lets XMLTableColumn.init cast it back to read the group header,
        // description and color.
        return new XMLTableColumn(forTable, this, env);
    }

    public void setGroupHeader(MultilingualText groupHeader) {
        this.groupHeader = groupHeader;
    }

    public MultilingualText getGroupHeader() {
        return groupHeader;
    }

    public MultilingualText getDescription() {
        return description;
    }

    public void setDescription(MultilingualText description) {
        this.description = description;
    }

    public String getGroupHeaderBGColor() {
        return groupHeaderBGColor;
    }

    public void setGroupHeaderBGColor(String groupHeaderBGColor) {
        this.groupHeaderBGColor = groupHeaderBGColor;
    }
}
