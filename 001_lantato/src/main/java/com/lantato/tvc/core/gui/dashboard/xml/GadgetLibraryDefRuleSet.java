package com.lantato.tvc.core.gui.dashboard.xml;

import com.lantato.tvc.commons.digester.Digester;
import com.lantato.tvc.commons.digester.ExtendedBaseRules;
import com.lantato.tvc.commons.digester.RuleSetBase;

/**
 * Rule set for gadget library definition file.
 * 
 */
public class GadgetLibraryDefRuleSet extends RuleSetBase
{
    @Override
    public void addRuleInstances(Digester digester)
    {
        digester.setRules(new ExtendedBaseRules());

        // Rules to parse all types of gadgets
        GadgetDefRule wdr = new GadgetDefRule();
        // All elements below the Gadgets root go to one GadgetDefRule, which needs
        // ExtendedBaseRules for the wildcard.
        digester.addRule("Gadgets/*", wdr);
    }
    
}
