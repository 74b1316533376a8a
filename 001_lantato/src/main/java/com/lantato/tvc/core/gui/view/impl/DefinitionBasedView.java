/*
 * A view whose role, table and filter choices, menus and display mode all come from an
 * AbstractViewDef, with the getters made final so they keep matching the definition. The
 * constructor applies the definition's expand mode, default filters and default table; subclasses
 * supply the name.
 */
package com.lantato.tvc.core.gui.view.impl;

import com.lantato.tvc.core.structure.ExpanderFactory;
import com.lantato.tvc.core.util.i18n.MultilingualText;

import java.util.Locale;

public abstract class DefinitionBasedView extends AbstractView
{
    protected final AbstractViewDef def;
    
    public DefinitionBasedView(AbstractViewDef def)
    {
        // def is checked first because every later step and getter reads it.
        if ( def == null )
        {
            throw new NullPointerException();
        }
        this.def = def;
        // Runs in the constructor before any listener can be added, so the change events fired by
        // these calls reach no one; filters are set before the table.
        setExpander(ExpanderFactory.create(def.getExpandMode()));
        changeFilters(def.getDefaultFilterNames());
        changeTable(def.getDefaultTableName());
    }
    
    protected AbstractViewDef getDef()
    {
        return def;
    }
    
    @Override
    public abstract String getName();

    @Override
    public String getDisplayName(Locale forLocale)
    {
        MultilingualText displayName = def.getDisplayName();
        if ( displayName != null )
        {
            String text = displayName.getText(forLocale);
            if ( text == null )
            {
                text = displayName.getText();
            }
            if ( text != null )
            {
                return text;
            }
        }
        // Falls back to the view name when the definition has neither text for the locale nor a
        // default text.
        return getName();
    }

    @Override
    public final String[] getAvailableTableNames()
    {
        return def.getAvailableTableNames();
    }

    @Override
    public final String[] getAvailableFilterNames()
    {
        return def.getAvailableFilterNames();
    }

    @Override
    public final String getRoleName()
    {
        return def.getRoleName();
    }

    @Override
    public final String getToolBarName()
    {
        return def.getToolBarName();
    }

    @Override
    public final String getContextMenuName()
    {
        return def.getContextMenuName();
    }

    @Override
    public final String getDisplayMode()
    {
    	return def.getDisplayMode();
    }

}
