/*
 * Wraps the global view factory so that every view it loads uses a given table factory for its
 * tables; display names and view names come straight from the global factory.
 */
package com.lantato.tvc.core.gui.view.impl;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.gui.table.TableFactory;
import com.lantato.tvc.core.gui.view.View;
import com.lantato.tvc.core.gui.view.ViewFactory;

import java.util.List;
import java.util.Locale;

public class ViewFactoryWithCustomTableFactory extends ViewFactory
{
    private final TableFactory tableFactory;
    
    public ViewFactoryWithCustomTableFactory(TableFactory tableFactory)
    {
        this.tableFactory = tableFactory;
    }
    
    @Override
    public View loadView(Object resource, Environment env) throws TVCException
    {
        View view = ViewFactory.getInstance().loadView(resource, env);
        if ( view != null )
        {
            // Replaces whatever table factory the loaded view had, including the fallback to the
            // global TableFactory.
            view.setTableFactory(tableFactory);
        }
        return view;
    }

    @Override
    public String getDisplayName(Object resource, Locale locale) throws TVCException
    {
        return ViewFactory.getInstance().getDisplayName(resource, locale);
    }

    @Override
    public List<String> getAvailableViewNames() throws TVCException
    {
        return ViewFactory.getInstance().getAvailableViewNames();
    }
}
