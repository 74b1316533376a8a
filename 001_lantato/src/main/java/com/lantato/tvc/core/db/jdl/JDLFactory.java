/*
 * Lazily builds one shared factory holding an MQL executor and a select helper. createFactory
 * loads a JDLSupportImpl class from each listed package in turn, keeps the first non-null executor
 * and helper it gets, and stops once both are set. Any error while loading or querying a package
 * is logged at debug level, and the next package is tried. If no package supplies one of the two,
 * its accessor returns null.
 */
package com.lantato.tvc.core.db.jdl;

import com.lantato.tvc.log4j.Logger;

/**
 * A singleton factory where you get the JDL implementations from. The actual
 * implementation is loaded at runtime by trying a list of version specific
 * {@link JDLSupport} classes in turn.
 * 
 */
public final class JDLFactory
{
private static final Logger logger = Logger.getLogger(JDLFactory.class);
	
/**
 * volatile lets the double-checked creation in getInstance publish a fully built factory to other
 * threads.
 */
private static volatile JDLFactory factory;

private final MQL mql;
private final DataSelectHelper selectHelper;

public static JDLFactory getInstance()
{
    if(factory == null)
    {
        synchronized (JDLFactory.class)
        {
            if(factory == null)
            {
                factory = createFactory();
            }
        }
    }
    return factory;
}

private static JDLFactory createFactory()
{
    MQL mql = null;
    DataSelectHelper selectHelper = null;

    // Order sets precedence: an executor or helper from an earlier package is kept even if a later
    // package also provides one.
    String[] packageNames = new String[] { "v6r2014x", "v6r2013xhf45", "v6r2013", "v6r2012", "pre2012" };
    for(String packageName : packageNames)
    {
        try
        {
            if(logger.isDebugEnabled())
                logger.debug(String.format("Trying to determine JDL support for %s...", packageName));

            String className = String.format("com.lantato.tvc.core.db.jdl.impl.%s.JDLSupportImpl", packageName);
            // Needs a public no-argument constructor; a missing class or failed instantiation goes
            // to the Throwable handler below.
            JDLSupport support = (JDLSupport)Class.forName(className).newInstance();
    
            if(mql == null) {
                mql = support.getMQLSupport();
                logFound(mql, "MQL executor", className);
            }
            
            if(selectHelper == null) {
                selectHelper = support.getSelectHelper();
                logFound(selectHelper, "select helper", className);
            }

            if(mql != null && selectHelper != null ) {
                break;
            }
            
        }
        catch (Throwable t)
        {
            if(logger.isDebugEnabled())
                logger.debug(String.format("JDL Support could not be evaluated for %s. This is not an issue, it happens due to the ENOVIA version used @ runtime", packageName), t);
        }
    }

    // Either field may still be null here if no package provided it.
    return new JDLFactory(mql, selectHelper);
}

private static void logFound(Object support, String type, String className)
{
    if(support != null && logger.isDebugEnabled()) {
        logger.debug(String.format("JDL: Obtained %s from %s (type %s)", type, className, support.getClass().getName()));
    }
        
}

private JDLFactory(MQL mql, DataSelectHelper selectHelper)
{
    this.mql = mql;
    this.selectHelper = selectHelper;

}

public MQL mql()
{
    return mql;
}

public DataSelectHelper selectHelper()
{
    return selectHelper;
}

/**
 * Reports whether com.matrixone.jdl.bosStringSt can be loaded; any Throwable, not only
 * ClassNotFoundException, counts as absent.
 */
public static boolean isBosStringStPresent()
{
    try
    {
        Class.forName("com.matrixone.jdl.bosStringSt");
        return true;
    }
    catch (Throwable e)
    {
        return false;
    }
}

}
