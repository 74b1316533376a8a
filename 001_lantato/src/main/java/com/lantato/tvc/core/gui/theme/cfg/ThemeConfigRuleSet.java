/*
 * Maps each element path of a ThemeConfig document to the rule that handles it, with no namespace.
 * The Theme that ThemeRule pushes is what every nested rule reads from the stack.
 */
package com.lantato.tvc.core.gui.theme.cfg;

import com.lantato.tvc.commons.digester.Digester;
import com.lantato.tvc.commons.digester.Rule;
import com.lantato.tvc.commons.digester.RuleSet;

public class ThemeConfigRuleSet implements RuleSet {

    /**
     * {@inheritDoc}
     */
    public String getNamespaceURI() {
        return null;
    }

    public void addRuleInstances(Digester digester) {
        Rule ss = new StyleSheetRule();
        Rule js = new JavaScriptRule();

        digester.addRule("ThemeConfig/Theme", new ThemeRule());
        digester.addRule("ThemeConfig/Theme/Image", new ImageRule());
        // The same StyleSheetRule and JavaScriptRule instances serve the theme-level and
        // collection-level paths; ArtifactRule tells the two apart by the object on top of the
        // stack.
        digester.addRule("ThemeConfig/Theme/Stylesheet", ss);
        digester.addRule("ThemeConfig/Theme/Script", js);
        digester.addRule("ThemeConfig/Theme/Collection", new CollectionRule());
        digester.addRule("ThemeConfig/Theme/Collection/Ref", new RefRule());
        digester.addRule("ThemeConfig/Theme/Collection/Stylesheet", ss);
        digester.addRule("ThemeConfig/Theme/Collection/Script", js);
        digester.addRule("ThemeConfig/Theme/Property", new SetPropertyRule());
        digester.addRule("ThemeConfig/Theme/Icon", new IconRule());
    }
}
