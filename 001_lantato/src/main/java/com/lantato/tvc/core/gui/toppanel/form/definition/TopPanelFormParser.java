package com.lantato.tvc.core.gui.toppanel.form.definition;

import com.lantato.tvc.commons.digester.Digester;
import com.lantato.tvc.commons.digester.ExtendedBaseRules;
import com.lantato.tvc.core.TVCException;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.SAXException;

/**
 * Builds a form definition from its XML document.
 */
public class TopPanelFormParser {

    /**
     * Parse a top panel form definition document.
     * 
     * @param in input document.
     * @return the top panel form definition.
     * @throws TVCException if the document could not be read or parsed
     */
    public TopPanelFormDef parse(InputStream in) throws TVCException {

        TopPanelFormDef form = new TopPanelFormDef();

        try {
            Digester digester = new Digester();
            // Namespaces and validation are off, so the rule set matches plain element names and
            // no schema is checked.
            digester.setNamespaceAware(false);
            digester.setValidating(false);
            digester.setRules(new ExtendedBaseRules());

            digester.addRuleSet(new TopPanelFormRuleSet());

            // The form is pushed first so the rules fill it as the root object, and it is returned
            // after parsing.
            digester.push(form);

            digester.parse(in);
            
        } catch (IOException e) {
            throw new TVCException(e);
            
        } catch (SAXException e) {
            throw new TVCException(e);
        }

        return form;
    }
}
