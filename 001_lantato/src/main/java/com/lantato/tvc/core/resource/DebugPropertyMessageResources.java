package com.lantato.tvc.core.resource;

import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.struts.util.MessageResourcesFactory;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Message resources that keep track of which messages have been looked up.
 */
public class DebugPropertyMessageResources extends TVCPropertyMessageResources
{
    private static final long serialVersionUID = 1L;
    /**
     * Shared by every instance and only ever grows; plain HashSet, so concurrent lookups are not
     * synchronized here.
     */
    private static Set<String> tracker = new HashSet<String>();

    /**
     * Construct a new MessageResources.
     * 
     * @param factory
     *            MessageResourceFactory that created this instance
     * @param config
     *            Configuration parameter for these resources
     */
    public DebugPropertyMessageResources(MessageResourcesFactory factory, String config)
    {
        super(factory, config);
    }

    /**
     * Construct a new MessageResources.
     * 
     * @param factory
     *            MessageResourceFactory that created this instance
     * @param config
     *            Configuration parameter for these resources
     * @param returnNull
     *            The returnNull property we should initialize with
     */
    public DebugPropertyMessageResources(MessageResourcesFactory factory, String config, boolean returnNull)
    {
        super(factory, config, returnNull);
    }

    /**
     * Check for unused messages.
     * 
     * @return a list of all the unused properties
     */
    public static String dumpUnused()
    {
        // Fails with ClassCastException unless the configured message resources are this debug
        // class.
        DebugPropertyMessageResources msr = (DebugPropertyMessageResources) TVCSystem.getInstance()
                .getMessageResources();
        Map<String, String> map = msr.messages;
        Iterator<String> keys = map.keySet().iterator();
        StringBuffer buf = new StringBuffer();
        while (keys.hasNext())
        {
            String key = keys.next();
            // Keys are recorded with a leading "." by getMessage, so a map key only counts as used
            // if it carries that same prefix.
            if (!tracker.contains(key))
            {
                buf.append(key);
                buf.append("\n");
            }
        }
        return buf.toString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getMessage(Locale locale, String key)
    {
        // The requested locale is ignored; every lookup is made with a null locale.
        String result = super.getMessage((Locale) null, key);
        if (result != null)
        {
            // Only lookups that found a message are tracked.
            tracker.add("." + key);
        }
        return result;
    }

}
