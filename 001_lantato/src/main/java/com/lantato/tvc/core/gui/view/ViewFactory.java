/*
 * Supplies the process-wide view factory and declares what every factory offers: loading a view
 * from a resource, giving a resource's display name for a locale, and listing view names.
 */
package com.lantato.tvc.core.gui.view;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.gui.common.FactoryBase;

import java.util.List;
import java.util.Locale;

public abstract class ViewFactory extends FactoryBase
{
    /**
     * Resolved once at class initialization from a configuration key, with ViewFactoryImpl as the
     * default implementation; getInstance returns this same object each time.
     */
    private static final ViewFactory FACTORY = getDefaultFactory(
            "tvc.core.view.viewFactory", 
            "com.lantato.tvc.core.gui.view.impl.ViewFactoryImpl",
            ViewFactory.class);
    
    public abstract String getDisplayName(Object resource, Locale locale) throws TVCException;
    
    public abstract View loadView(Object resource, Environment env) throws TVCException;
    
    public abstract List<String> getAvailableViewNames() throws TVCException;
    
    public static ViewFactory getInstance()
    {
        return FACTORY;
    }
}
