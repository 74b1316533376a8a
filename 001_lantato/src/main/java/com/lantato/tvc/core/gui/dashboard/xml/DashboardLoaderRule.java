/*
 * Reads the Loader element. The usesBusinessObject attribute from the opening tag is held until
 * the body text arrives, then both are passed to the dashboard definition on top of the digester
 * stack.
 */
package com.lantato.tvc.core.gui.dashboard.xml;

import com.lantato.tvc.commons.digester.Rule;
import com.lantato.tvc.core.gui.dashboard.DashboardDef;
import com.lantato.tvc.core.util.StringUtils;

import org.xml.sax.Attributes;

/**
 * Rule that configures the dashboard loader.
 */
public class DashboardLoaderRule extends Rule
{
    private boolean usesBusinessObject;

    @Override
    public void begin(String namespace, String name, Attributes att) throws Exception
    {
        // Kept in a field because body() receives no attributes.
        usesBusinessObject = StringUtils.isTrue(att.getValue("usesBusinessObject"), true);
    }

    @Override
    public void body(String namespace, String name, String text) throws Exception
    {
        // Blank or empty loader text leaves the dashboard's loader untouched.
        String loader = StringUtils.trimToNull(text);
        if (loader != null)
        {
            DashboardDef def = (DashboardDef) getDigester().peek();
            def.setLoader(usesBusinessObject, loader);
        }
    }
    
}
