package com.lantato.tvc.core.xml.digester.rules;

import com.lantato.tvc.commons.digester.Digester;
import com.lantato.tvc.commons.digester.Rule;
import com.lantato.tvc.core.util.DynamicString;
import com.lantato.tvc.core.util.StringUtils;

/**
 * Applies rules for a dynamic string attribute.
 */
public abstract class DynaStringRule extends Rule {

    private final String rulePrefix;
    private final String root;
    private DynamicString value;

    /**
     * Constructs a dynamic string rule.
     *
     * @param root
     *            the root
     */
    public DynaStringRule(final String root) {
        this(null, root);
    }

    /**
     * Constructs a dynamic string rule.
     *
     * @param rulePrefix
     *            the rulePrefix
     * @param root
     *            the root
     */
    public DynaStringRule(final String rulePrefix, final String root) {

        this.rulePrefix = rulePrefix;
        this.root = root;

    }

    /**
     * Registers rules for the dynamic string attribute.
     * 
     * @param digester
     *            the digester to register with
     */
    public void addRules(final Digester digester) {

        // With the one-argument constructor the prefix is null, so every pattern begins with the
        // root itself.
        final String base = rulePrefix == null ? root : rulePrefix + "/" + root;
        digester.addRule(base, this);
        digester.addRule(base + "/Text", this);
        digester.addRule(base + "/Basic", this);
        digester.addRule(base + "/Attribute", this);
        digester.addRule(base + "/CurrentUser", this);
        digester.addRule(base + "/Date", this);
        digester.addRule(base + "/Select", this);

    }

    @Override
    public void body(final String namespace, final String name, final String text) throws Exception {

        // The buffer is created lazily on the first body text, so a root without text or known
        // children never reaches done.
        if (value == null) {
            value = new DynamicString();
        }

        if ("Text".equals(name)) {
            // Text is kept untrimmed so that spaces between dynamic parts survive, while the other
            // parts are trimmed.
            value.addString(text);
        } else if ("Basic".equals(name)) {
            value.addBasic(text.trim());
        } else if ("Attribute".equals(name)) {
            value.addAttribute(text.trim());
        } else if ("CurrentUser".equals(name)) {
            value.addCurrentUser();
        } else if ("Date".equals(name)) {
            final String format = text.trim();
            // A blank Date element adds a date with a null format.
            if (StringUtils.isOnlyWhitespaceOrEmpty(format)) {
                value.addDate(null);
            } else {
                value.addDate(format);
            }
        } else if ("Select".equals(name)) {
            value.addSelect(text.trim());
        }

    }

    @Override
    public void end(final String namespace, final String name) throws Exception {

        // Children also trigger end, so only the root's end completes the value. Resetting to null
        // lets the same rule instance parse the next occurrence.
        if (value != null && name.equals(root)) {
            done(value);
            value = null;
        }

    }

    /**
     * Invoked when the digesting of the dynamic string attribute is completed.
     * 
     * @param value
     *            the <code>DynamicString</code> instance that has been digested
     */
    public abstract void done(DynamicString value);

}
