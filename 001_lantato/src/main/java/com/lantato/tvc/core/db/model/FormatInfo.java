/*
 * Loads a format's symbolic name and the programs listed as its supported viewers, and caches the
 * result per format name. CACHE calls newInstance on a miss; that method asks Naming for the
 * symbolic name and runs one MQL print for the viewer properties.
 */
package com.lantato.tvc.core.db.model;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.MQLUtils;
import com.lantato.tvc.core.db.aef.naming.Naming;
import com.lantato.tvc.core.db.util.AdminObjectCache;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

public class FormatInfo extends InfoBase
{
    private static final Logger logger = Logger.getLogger(FormatInfo.class);
    private static final AdminObjectCache<FormatInfo> CACHE = new AdminObjectCache<FormatInfo>("format")
    {
        protected FormatInfo newInstance(String name) throws TVCException
        {
            return FormatInfo.newInstance(name);
        }
    };
    
    public static boolean exists(final String name) throws TVCException
    {
        return CACHE.exists(name);
    }
    
    public static Collection<String> getAllFormatNames() throws TVCException
    {
        return CACHE.getAllNames();
    }

    public static FormatInfo getInstance(String name) throws TVCException
    {
        return CACHE.get(name);
    }
    
    private static FormatInfo newInstance(final String name) throws TVCException
    {
        // Runs only on a cache miss.
        if (logger.isDebugEnabled()) logger.debug("Querying database for information on format '" + name + "'");
        
        String symbolicName = null;
        
        try
        {
            symbolicName = Naming.getInstance().getSymbolicNameForFormat(name);
        }
        catch (TVCException e)
        {
            // The failure is only logged; the format is still built, with a null symbolic name.
            logger.error("Failed to get symbolic name for format", e);
        }
        
        // The output lists one property target per pipe-separated field.
        final String[] supportedViewers = StringUtils.split(
            MQLUtils.mql("escape pri format \"" + MQLUtils.escapeString(name) + "\" select property[supportedViewer].to dump |"), "|"); 
        // Case-insensitive ordering means names that differ only in case collapse into one entry,
        // and iteration is alphabetical without regard to case.
        final Set<String> viewerNames = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
        
        for (int j = 0; j < supportedViewers.length; j++)
        {
            // Only targets that are programs are kept, with the 8-character "program " prefix
            // removed, so "program Viewer" becomes "Viewer".
            if (supportedViewers[j].startsWith("program ")) viewerNames.add(supportedViewers[j].substring(8));
        }
        
        return new FormatInfo(name, symbolicName, Collections.unmodifiableSet(viewerNames));
    }
    
    private final String symbolicName;
    private final Set<String> supportedViewerNames;
    
    FormatInfo(String name, String symbolicName, Set<String> supportedViewerNames)
    {
        super(name);
        this.symbolicName = symbolicName;
        this.supportedViewerNames = supportedViewerNames;
    }
    
    public String getSymbolicName()
    {
        return symbolicName;
    }
    
    public Collection<String> getSupportedViewerNames()
    {
        return supportedViewerNames;
    }

    public boolean isHidden()
    {
        return false;
    }
}
