package com.lantato.tvc.core.gui.common;

import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.log4j.Logger;

public abstract class FactoryBase
{
    private static final Logger logger = Logger.getLogger(FactoryBase.class);

    /**
     * Centralized system for getting a factory, a static instance implementing
     * a piece of the framework. First tries to load a user-defined factory class
     * as defined by a parameter for the TVC instance, by using the parameter
     * <code>factoryKey</code>. If that is undefined or the loaded class does not
     * implement the given <code>factoryType</code>, the default factory is loaded.
     *
     * @param factoryKey             the TVC parameter name for identifying a custom factory. This
     *                               is used in <code>TVCSystem.getInstance().getProperty(factoryKey)</code>.
     * @param defaultFactoryClassName the class name of a default factory
     * @param factoryType        an interface class that the factory implement
     */
    protected static final <T> T getDefaultFactory(String factoryKey, String defaultFactoryClassName, Class<T> factoryType)
    {
        TVCSystem system = TVCSystem.getInstance();
        String factoryClass = system.getProperty(factoryKey);
        if (factoryClass != null)
        {
            if (logger.isDebugEnabled())
            {
                logger.debug("Trying to load a custom factory [class=" + factoryClass + "]");
            }
            try
            {
                Class<?> clazz = Class.forName(factoryClass);


                // Class.newInstance needs an accessible no-argument constructor, otherwise it
                // throws and the default factory is used.
                Object instance = clazz.newInstance();
                // A class that loads but has the wrong type falls through to the default with no
                // warning logged.
                if (factoryType.isInstance(instance))
                    return factoryType.cast(instance);
            } catch (Exception e)
            {
                // Any failure while loading the custom class, including a missing class, is logged
                // and the default is used instead.
                logger.warn("Unable to create custom factory. Will use the default [default=" + defaultFactoryClassName + ", custom=" + factoryClass + "]", e);
            }
        }
        try
        {
            Class<?> clazz = Class.forName(defaultFactoryClassName);
            Object instance = clazz.newInstance();
            // If the default has the wrong type, control reaches the exception below with nothing
            // logged.
            if (factoryType.isInstance(instance))
                return factoryType.cast(instance);
        } catch (Exception e)
        {
            logger.fatal("Unable to create default factory.", e);
        }
        // Reached only when neither the custom nor the default factory yields an instance of
        // factoryType.
        throw new IllegalStateException("No factory created");
    }
}
