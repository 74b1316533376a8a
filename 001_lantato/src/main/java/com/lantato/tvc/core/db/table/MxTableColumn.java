package com.lantato.tvc.core.db.table;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.gui.table.Table;
import com.lantato.tvc.core.gui.table.def.impl.DefinitionBasedColumn;
import com.lantato.tvc.core.util.i18n.ApplicationMultilingualText;
import com.lantato.tvc.core.util.i18n.MultilingualText;

import java.util.Locale;

/**
 * Implementation of the column that is responsible
 * for trying to find the right string for label, tooltip
 * etc etc.
 *
 *
 */
public class MxTableColumn extends DefinitionBasedColumn
{

    /**
     * Constructor
     *
     * @param table the table
     * @param def   the definition
     * @param env   the current environment
     * @throws TVCException if something bad happens
     */
    protected MxTableColumn ( Table table, MxTableColumnDef def, Environment env ) throws TVCException {
        super(table, def, env);
    }

    /**
     * Label, alt, group header and description are resolved before super.init, so the base
     * initialization already sees the localized values.
     */
    protected void init() throws TVCException {
        Locale lcl = getLocale();
        String suite = getSettings().getRegisteredSuite();
        //Now we are ready start looking for texts
        this.label = get(lcl,suite,def.getLabel());
        this.alt = get(lcl,suite,def.getAlt());
        //Try to get localized text from the TVCSettings
        this.groupHeader = get(lcl,suite,this.getSettings().getGroupHeader());
        this.description = get(lcl,suite,this.getSettings().getDescription());
        //Call super
        super.init();
    }

    private static String get ( Locale lcl, String suite, MultilingualText mt ) {
        if ( mt != null ) {
            // The raw text is used as a lookup key in the registered suite, not as the display
            // value.
            return get(lcl,suite,mt.getText());
        }
        // A missing text stays null and is not replaced with an empty string.
        return null;
    }

    private static String get ( Locale lcl, String suite, String key ) {
        ApplicationMultilingualText amt = new ApplicationMultilingualText(suite,key);
        String txt = amt.getText(lcl);
        // Falls back to the text for no specific locale when the requested locale has no entry;
        // this can still return null.
        if(txt == null) {
            txt = amt.getText();
        }
        return txt;
    }

}
