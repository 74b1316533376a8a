/*
 * The default view factory, which delegates to a chain of loaders: resource, MX view, input source
 * and class path loaders, in that order. Loading and display-name lookup go to the first loader
 * whose canLoadView accepts the resource, so order decides which loader wins when several accept.
 * A resource that no loader accepts raises a TVCException. View names are gathered from every
 * loader.
 */
package com.lantato.tvc.core.gui.view.impl;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.db.view.MxViewLoader;
import com.lantato.tvc.core.gui.view.View;
import com.lantato.tvc.core.gui.view.ViewFactory;
import com.lantato.tvc.core.gui.view.impl.xml.ClassPathLoader;
import com.lantato.tvc.core.gui.view.impl.xml.InputSourceLoader;
import com.lantato.tvc.core.gui.view.impl.xml.ResourceLoader;
import com.lantato.tvc.log4j.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ViewFactoryImpl extends ViewFactory
{
    private static final Logger logger = Logger.getLogger(ViewFactoryImpl.class);
    
    /**
     * Set once in the constructor; the array is not modified elsewhere.
     */
    private final Loader[] loaders;
    
    public ViewFactoryImpl()
    {
        List<Loader> loaders = new ArrayList<Loader>();
        loaders.add( new ResourceLoader() );
        loaders.add( new MxViewLoader() );
        loaders.add( new InputSourceLoader() );
        loaders.add( new ClassPathLoader() );
        this.loaders = loaders.toArray( new Loader[loaders.size()] );
    }
    
    @Override
    public View loadView(Object resource, Environment env) throws TVCException
    {
        for ( Loader loader : loaders )
        {
            if ( loader.canLoadView(resource) )
            {
                if ( logger.isDebugEnabled() )
                {
                    logger.debug("About to load view [loader=" + loader.getClass().getName() + "]");
                }
                return loader.loadView(resource, env);
            }
        }
        
        throw new TVCException("Unknown resource: " + resource);
    }
    
    @Override
    public String getDisplayName(Object resource, Locale locale) throws TVCException
    {
        for ( Loader loader : loaders )
        {
            if ( loader.canLoadView(resource) )
            {
                return loader.getDisplayName(resource, locale);
            }
        }
        
        throw new TVCException("Unknown resource: " + resource);
    }

    @Override
    public List<String> getAvailableViewNames() throws TVCException
    {
        // Concatenates every loader's names in loader order; loaders returning null are skipped
        // and duplicates are kept.
        List<String> retval = new ArrayList<String>();
        for ( Loader loader : loaders )
        {
            List<String> available = loader.getAvailableViewNames();
            if ( available != null )
            {
                retval.addAll(available);
            }
        }
        return retval;
    }
    
    /**
     * One source of views; this factory calls loadView or getDisplayName for a resource only after
     * canLoadView has returned true for it.
     */
    public interface Loader
    {
        public List<String> getAvailableViewNames() throws TVCException;
        
        public String getDisplayName(Object resource, Locale locale) throws TVCException;
        
        public boolean canLoadView(Object resource);
        
        public View loadView(Object resource, Environment env) throws TVCException;
    }
}
