package com.lantato.tvc.core.gui.table.impl.xml;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.gui.table.Table;
import com.lantato.tvc.core.gui.table.def.impl.DefinitionBasedColumn;
import com.lantato.tvc.core.util.i18n.MultilingualText;

import java.util.Locale;

public class XMLTableColumn extends DefinitionBasedColumn {

    protected XMLTableColumn(Table table, XMLTableColumnDef def, Environment env) throws TVCException {
        super(table, def, env);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.lantato.tvc.core.gui.table.def.impl.DefinitionBasedColumn#init()
     */
    @Override
    protected void init() throws TVCException {
        Locale locale = getLocale();
        XMLTableColumnDef xtcf = (XMLTableColumnDef) def;
        /*
         * In order to not revalue the getter methods each time, explicitly
         * assign the localized values here.
         */
        this.alt = getText(locale, xtcf.getAlt());
        this.label = getText(locale, xtcf.getLabel());
        this.groupHeader = getText(locale, xtcf.getGroupHeader());
        this.description = getText(locale, xtcf.getDescription());
        this.groupHeaderBGColor = xtcf.getGroupHeaderBGColor();
        // Called last so the base initialisation sees the localized fields already assigned.
        super.init();
    }

    /**
     * Extracts the localized text from the multilingual representation.
     * 
     * @see #getAlt()
     * @see #getLabel()
     * @see #getGroupHeader()
     * 
     * @param locale
     *            the locale for which the value is requested.
     * @param mt
     *            the representation to resolve into a string.
     * @return the string.
     */
    private String getText(Locale locale, MultilingualText mt) {
        if (mt != null) {
            String text = mt.getText(locale);
            // A missing translation for the locale falls back to the default text; null input
            // stays null.
            if (text == null) {
                text = mt.getText();
            }
            return text;
        }
        return null;
    }

}
