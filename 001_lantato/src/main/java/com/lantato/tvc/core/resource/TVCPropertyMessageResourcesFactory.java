/*
 * Factory that builds TVCPropertyMessageResources for a config string, passing itself as the
 * creator and its inherited returnNull setting.
 */
package com.lantato.tvc.core.resource;

import com.lantato.tvc.struts.util.MessageResources;
import com.lantato.tvc.struts.util.MessageResourcesFactory;

public class TVCPropertyMessageResourcesFactory extends MessageResourcesFactory
{
    private static final long serialVersionUID = 1L;

    /**
     * {@inheritDoc}
     */
    @Override
    public MessageResources createResources(String config)
    {
        return new TVCPropertyMessageResources(this, config, returnNull);
    }
}
