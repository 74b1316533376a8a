/*
 * Feeds access settings from parsed XML into the AccessDef of the object on top of the digester
 * stack. A Program element's name and method attributes set the access program. The trimmed text
 * of Role, Group, User, Person and Mask elements is added to the matching entry.
 */
package com.lantato.tvc.core.db.util.digester;

import com.lantato.tvc.commons.digester.Rule;
import com.lantato.tvc.core.db.access.AccessAware;
import com.lantato.tvc.core.db.access.AccessDef;
import com.lantato.tvc.core.util.StringUtils;

import org.xml.sax.Attributes;

public class AccessRule extends Rule {

    @Override
    public void begin(final String ns, final String name, final Attributes attributes) throws Exception {
        if ("Program".equals(name)) {
            final String pro = attributes.getValue("name");
            final String mot = attributes.getValue("method");

            final AccessDef def = getAccessDef();
            if (def != null)
                def.setAccessProgram(pro, mot);
        }
    }

    /**
     * Returns null when the top object is not AccessAware, and then both callbacks do nothing.
     */
    protected AccessDef getAccessDef() {
        final Object o = getDigester().peek();
        if (o instanceof AccessAware)
            return ((AccessAware) o).getAccessDef();
        return null;
    }

    @Override
    public void body(final String ns, final String name, String body) throws Exception {
        body = body.trim();

        if (StringUtils.isOnlyWhitespaceOrEmpty(body))
            return;

        final AccessDef def = getAccessDef();
        if (def != null) {
            // User and Person both add a person, and any other element name is ignored.
            if ("Role".equals(name))
                def.addRole(body);
            else if ("Group".equals(name))
                def.addGroup(body);
            else if ("User".equals(name) || "Person".equals(name))
                def.addPerson(body);
            else if ("Mask".equals(name))
                def.addAcessMask(body);
        }
    }
}
