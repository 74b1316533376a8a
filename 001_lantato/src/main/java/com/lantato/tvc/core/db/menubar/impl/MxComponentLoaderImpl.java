/*
 * Serves command and menu definitions from two Cache instances, one per admin type, each parsing
 * exported XML with its own digester rule set. The rules build an MxCommandDef or MxMenuDef per
 * exported element, fill in name, modified time, description, settings, labels and access or child
 * references, and add it to the list the cache pushed. The menu rule set holds this loader, so
 * each child reference loads that child while the parent is still being parsed. loadCommand and
 * loadMenu turn a cached definition into a component for the given environment.
 */
package com.lantato.tvc.core.db.menubar.impl;

import com.lantato.tvc.commons.digester.CallMethodRule;
import com.lantato.tvc.commons.digester.Digester;
import com.lantato.tvc.commons.digester.ObjectCreateRule;
import com.lantato.tvc.commons.digester.Rule;
import com.lantato.tvc.commons.digester.RuleSetBase;
import com.lantato.tvc.commons.digester.SetNextRule;
import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.db.DateUtils;
import com.lantato.tvc.core.db.MQLUtils;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.db.util.digester.AddPropertyRule;
import com.lantato.tvc.core.gui.menubar.Command;
import com.lantato.tvc.core.gui.menubar.Menu;
import com.lantato.tvc.core.gui.menubar.impl.ComponentFactoryImpl;
import com.lantato.tvc.core.gui.menubar.impl.def.CommandDef;
import com.lantato.tvc.core.gui.menubar.impl.def.ComponentDef;
import com.lantato.tvc.core.gui.menubar.impl.def.MenuDef;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

import java.text.ParseException;
import java.util.List;

/**
 * Loads menus and commands from the exported admin XML.
 */
public class MxComponentLoaderImpl implements ComponentFactoryImpl.Loader, MxComponentLoader {

    private static final Logger logger = Logger.getLogger(MxComponentLoaderImpl.class);

    /**
     * The type strings are used verbatim by Cache in its MQL list and print commands.
     */
    private final Cache<MxCommandDef> commandCache = new Cache<MxCommandDef>("command", new MxCommandRuleSet(this));
    private final Cache<MxMenuDef> menuCache = new Cache<MxMenuDef>("menu", new MxMenuRuleSet(this));

    // Trade memory for faster startup
    private final boolean preloadMenuChildren = true;

    /**
     * Read once when the class loads from tvc.core.component.xmlExport.excludeRoleAll, default
     * true; when true, an access entry of "all" is not added.
     */
    private static final boolean EXCLUDE_ROLE_ALL;

    static {
        EXCLUDE_ROLE_ALL = TVCSystem.getInstance().getBooleanProperty("tvc.core.component.xmlExport.excludeRoleAll", true);
    }

    public List<String> getCommandNames() throws TVCException {
        return commandCache.getNames();
    }

    public List<String> getMenuNames() throws TVCException {
        return menuCache.getNames();
    }

    /**
     * Never throws; any lookup failure counts as not loadable.
     */
    @Override
    public boolean canLoadCommand(Object resource) {
        return commandCache.existsNoThrow(resource);
    }

    @Override
    public boolean canLoadMenu(Object resource) {
        return menuCache.existsNoThrow(resource);
    }

    @Override
    public Command loadCommand(Object resource, Environment env) throws TVCException {
        // Requires a String naming a command the cache can load, since the resource is cast and
        // the definition is used without a null check.
        String name = (String) resource;
        CommandDef def = getCommand(name);
        return def.create(env);
    }

    @Override
    public Menu loadMenu(Object resource, Environment env) throws TVCException {
        String name = (String) resource;
        MenuDef def = getMenu(name);
        return (Menu) def.create(env);
    }

    @Override
    public CommandDef getCommand(String resource) throws TVCException {
        // Passes this loader to the cache, which sets it on the returned definition so menu
        // children can resolve through it.
        return commandCache.get(resource, this);
    }

    @Override
    public MenuDef getMenu(String resource) throws TVCException {
        return menuCache.get(resource, this);
    }

    /*
     * Command rules
     */
    public static class MxCommandRuleSet extends RuleSetBase {

        private MxCommandRuleSet(MxComponentLoaderImpl loader) {
        }

        @Override
        public void addRuleInstances(Digester digester) {
            // Rules on one pattern begin in registration order and end in reverse, so the
            // definition is created first and added to the list before it is popped;
            // adminProperties ends after its name child, so the name is set before the modified
            // time is looked up.
            digester.addRule("ematrix/command", new ObjectCreateRule(MxCommandDef.class));
            digester.addRule("ematrix/command/adminProperties/name", new CallMethodRule("setName", 0));
            digester.addRule("ematrix/command/adminProperties", new WorkaroundDateTimeRule());
            digester.addRule("ematrix/command/adminProperties/description", new CallMethodRule("setDescription", 0));
            digester.addRule("ematrix/command/adminProperties/hidden", new HiddenRule());

            // addRules registers patterns below the command path; this subclass stores each found
            // name and value as a setting on the definition.
            AddPropertyRule rule = new AddSettingRule();
            rule.addRules(digester, "ematrix/command");

            digester.addRule("ematrix/command/label", new CallMethodRule("setLabel", 0));
            digester.addRule("ematrix/command/href", new CallMethodRule("setHref", 0));
            digester.addRule("ematrix/command/alt", new CallMethodRule("setAlt", 0));
            digester.addRule("ematrix/command/userRefList/userRef", new AddAccessRule());
            digester.addRule("ematrix/command", new SetNextRule("add", Object.class.getName()));
        }

    }

    /*
     * Menu rules
     */
    public static class MxMenuRuleSet extends RuleSetBase {

        private final MxComponentLoaderImpl loader;

        private MxMenuRuleSet(MxComponentLoaderImpl loader) {
            this.loader = loader;
        }

        @Override
        public void addRuleInstances(Digester digester) {
            digester.addRule("ematrix/menu", new ObjectCreateRule(MxMenuDef.class));
            digester.addRule("ematrix/menu/adminProperties/name", new CallMethodRule("setName", 0));
            digester.addRule("ematrix/menu/adminProperties", new WorkaroundDateTimeRule());
            digester.addRule("ematrix/menu/adminProperties/description", new CallMethodRule("setDescription", 0));
            digester.addRule("ematrix/menu/adminProperties/hidden", new HiddenRule());

            AddPropertyRule rule = new AddSettingRule();
            rule.addRules(digester, "ematrix/menu");

            digester.addRule("ematrix/menu/label", new CallMethodRule("setLabel", 0));
            digester.addRule("ematrix/menu/href", new CallMethodRule("setHref", 0));
            digester.addRule("ematrix/menu/alt", new CallMethodRule("setAlt", 0));

            // child element rules
            AddChildRule childRule = new AddChildRule(loader);
            // One rule instance serves the ref element and its name and order children, so its
            // fields collect one child's values between their body calls and the ref's end.
            digester.addRule("ematrix/menu/commandRefList/commandRef", childRule);
            digester.addRule("ematrix/menu/commandRefList/commandRef/name", childRule);
            digester.addRule("ematrix/menu/commandRefList/commandRef/order", childRule);
            digester.addRule("ematrix/menu/menuRefList/menuRef", childRule);
            digester.addRule("ematrix/menu/menuRefList/menuRef/name", childRule);
            digester.addRule("ematrix/menu/menuRefList/menuRef/order", childRule);

            digester.addRule("ematrix/menu", new SetNextRule("add", Object.class.getName()));
        }

    }

    /*
     * Common rules
     */
    protected static class WorkaroundDateTimeRule extends Rule {
        /**
         * Runs at the end of adminProperties with the new definition on top of the stack and
         * issues one MQL query per component for its modified date. Zero is set first, so when the
         * date cannot be parsed the time stays 0 and Cache.get loads the definition again on its
         * next call.
         */
        @Override
        public void end(String namespace, String name) throws Exception {

            ComponentDef comp = (ComponentDef) digester.peek();

            String type;
            if (comp instanceof CommandDef) {
                type = "command";
            } else if (comp instanceof MenuDef) {
                type = "menu";
            } else {
                if (comp == null) {
                    throw new NullPointerException();
                } else {
                    throw new IllegalArgumentException(comp.getClass().getName());
                }
            }

            if (comp.getName() == null) {
                throw new IllegalStateException();
            }

            // modified time is read separately from the database
            comp.setModifiedTime(0);
            String ret = MQLUtils.mql(String.format(
                    "escape print %s \"%s\" select modified dump",
                    type, MQLUtils.escapeString(comp.getName())));

            try {
                comp.setModifiedTime(DateUtils.getDateFormatInstance().parse(ret).getTime());
            } catch (ParseException pe) {
                logger.warn("Failed to parse date retrieved from database [dateStr=" + ret + "]. "
                        + "Please ensure that your date-settings are correct.");
            }

        }
    }

    protected static class AddSettingRule extends AddPropertyRule {
        @Override
        protected void setSetting(Object on, String name, String value) {
            ComponentDef comp = (ComponentDef) on;
            comp.setSetting(name, value);
        }
    }

    protected static class HiddenRule extends Rule {
        /**
         * The presence of the hidden element is enough; its text is not read.
         */
        @Override
        public void end(String namespace, String name) throws Exception {
            ComponentDef comp = (ComponentDef) digester.peek();
            comp.setHidden(true);
        }
    }

    protected static class AddAccessRule extends Rule {

        /**
         * Blank text is skipped; other text is trimmed before the check, so " ALL " is dropped too
         * when EXCLUDE_ROLE_ALL is true.
         */
        @Override
        public void body(String namespace, String name, String text) throws Exception {
            if (StringUtils.isOnlyWhitespaceOrEmpty(text)) {
                return;
            }

            // sanitize
            String acl = text.trim();
            if (EXCLUDE_ROLE_ALL && "all".equalsIgnoreCase(acl))
                return;

            ComponentDef comp = (ComponentDef) digester.peek();
            comp.getAccessControlList().add(acl);
        }

    }

    protected static class AddChildRule extends Rule {

        private String name;
        private int order;
        /**
         * Order given to refs whose order text is not a number, counting down from
         * Integer.MAX_VALUE: the first such ref gets MAX_VALUE, the next MAX_VALUE - 1, keeping
         * them after normally numbered children.
         */
        private int fakeOrder = Integer.MAX_VALUE;
        private final MxComponentLoaderImpl loader;

        private AddChildRule(MxComponentLoaderImpl loader) {
            this.loader = loader;
        }

        @Override
        public void body(String namespace, String name, String text) throws Exception {
            if ("name".equals(name)) {
                this.name = text;
            }
            // order is optional, see end()
            else if ("order".equals(name)) {
                try {
                    order = Integer.parseInt(text.trim());
                } catch (NumberFormatException nfe) {
                    order = fakeOrder--;
                }
            }
        }

        /**
         * Only the end of commandRef or menuRef acts; ends of name and order fall through. A ref
         * without an order element takes whatever value is left: 0 for the first ref of this rule
         * instance, Integer.MAX_VALUE after any earlier ref's reset.
         */
        @Override
        public void end(String namespace, String name) throws Exception {
            boolean command;

            if ((command = "commandRef".equals(name)) || "menuRef".equals(name)) {
                // all is good, add
                MxMenuDef menu = (MxMenuDef) digester.peek();
                menu.addChildComponent(order, this.name, command);

                // try to preload child, if possible
                if (loader.preloadMenuChildren) {
                    if (command) {
                        loader.getCommand(this.name);
                    } else {
                        loader.getMenu(this.name);
                    }
                }

                // reset for next child
                this.name = null;
                order = Integer.MAX_VALUE;
            }
        }

    }

}
