package com.lantato.tvc.core.gui.view.impl.xml;

import com.lantato.tvc.commons.digester.Digester;
import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.naming.Naming;
import com.lantato.tvc.core.gui.view.View;
import com.lantato.tvc.core.gui.view.impl.AbstractViewDef;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.i18n.MultilingualText;
import com.lantato.tvc.core.util.i18n.SimpleMultilingualText;
import com.lantato.tvc.core.xml.DefaultErrorHandler;
import com.lantato.tvc.log4j.Logger;

import java.io.IOException;
import java.util.Locale;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Defines the structure of a view based on a definition file (in XML).
 * 
 */
public abstract class XMLViewDef extends AbstractViewDef {
    private static final Logger logger = Logger.getLogger(XMLViewDef.class);

    /**
     * Updatable view definition.
     * 
     */
    public static class UpdatableViewDef {
        private final XMLViewDef def;

        /**
         * Creates an updatable view definition.
         * 
         * @param def the view definition to be updated
         */
        public UpdatableViewDef(final XMLViewDef def) {
            this.def = def;
        }

        /**
         * Updates the expand mode of the view.
         * 
         * @param expandMode the expand mode to set
         */
        public void setExpandMode(final String expandMode) {
            // Blank values are ignored, so an empty element keeps the previous or default mode.
            if (!StringUtils.isOnlyWhitespaceOrEmpty(expandMode)) {
                this.def.expandMode = expandMode;
            }
        }

        /**
         * Updates the name of the view role.
         * 
         * @param name the name of the role
         * @throws TVCException if a problem occurs
         */
        public void setRoleName(final String name) throws TVCException {
            if (!StringUtils.isOnlyWhitespaceOrEmpty(name)) {
                // The name is mapped through Naming with itself as fallback, so unknown names are
                // kept as written.
                this.def.roleName = Naming.getInstance().getRealName(name, name);
            }
        }

        /**
         * Updates the name of the main tool bar of the view.
         * 
         * @param name the name of the tool bar
         * @throws TVCException if a problem occurs
         */
        public void setToolBarName(final String name) throws TVCException {
            if (!StringUtils.isOnlyWhitespaceOrEmpty(name)) {
                this.def.toolBarName = Naming.getInstance().getRealName(name, name);
            }
        }

        /**
         * Updates the name of the main context menu of the view.
         * 
         * @param name the name of the menu
         * @throws TVCException if a problem occurs
         */
        public void setContextMenuName(final String name) throws TVCException {
            if (!StringUtils.isOnlyWhitespaceOrEmpty(name)) {
                this.def.contextMenuName = Naming.getInstance().getRealName(name, name);
            }
        }

        /**
         * Adds a filter to the view.
         * 
         * @param name the filter to add
         * @param enabled whether the filter is enabled (i.e. pre-selected in the UI)
         * @throws TVCException if a problem occurs
         */
        public void addFilter(final String name, final boolean enabled) throws TVCException {
            if (!StringUtils.isOnlyWhitespaceOrEmpty(name)) {
                String realName = Naming.getInstance().getRealName(name, name);
                // Filters accumulate in document order; a filter listed twice is appended twice.
                this.def.availableFilterNames = StringUtils.append(this.def.availableFilterNames, realName);
                if (enabled) {
                    this.def.defaultFilterNames = StringUtils.append(this.def.defaultFilterNames, realName);
                }
            }
        }

        /**
         * Adds a table to the view.
         * 
         * @param name the table to add
         * @param isDefault whether it is the default table to display (i.e. pre-selected in the UI)
         * @throws TVCException if a problem occurs
         */
        public void addTable(final String name, final boolean isDefault) throws TVCException {
            if (!StringUtils.isOnlyWhitespaceOrEmpty(name)) {
                String realName = Naming.getInstance().getRealName(name, name);
                this.def.availableTableNames = StringUtils.append(this.def.availableTableNames, realName);
                if (isDefault) {
                    // When several tables are marked default, the last one in the document wins.
                    this.def.defaultTableName = realName;
                }
            }
        }

        /**
         * Updates the display mode of the view.
         * 
         * @param displayMode the display mode
         */
        public void setDisplayMode(final String displayMode) {
            // Unlike the other setters, a blank value clears the display mode to null.
            this.def.displayMode = StringUtils.nullIfEmpty(displayMode);
        }

        /**
         * Returns the display name of the view.
         * 
         * @return the display name of the view.
         */
        public MultilingualText getDisplayName() {
            return this.def.displayName;
        }

        /**
         * Updates the display name of the view.
         * 
         * @param displayName the display name of the view
         * @param locale the locale of the display name
         * @see MultilingualText
         */
        public void setDisplayName(final String displayName, final Locale locale) {
            SimpleMultilingualText simple;
            if (this.def.displayName == null) {
                this.def.displayName = simple = new SimpleMultilingualText();
            } else {
                // Assumes the display name was created by this class; any other MultilingualText
                // type fails with ClassCastException.
                simple = (SimpleMultilingualText) this.def.displayName;
            }
            simple.addText(displayName, locale);
        }
    }

    @Override
    public boolean isObsolete() throws TVCException {
        return false;
    }

    /**
     * Returns the source that describes the view.
     * 
     * @return the source that describes the view
     * @throws TVCException if a problem occurs
     */
    protected abstract InputSource getInputSource() throws TVCException;

    @Override
    protected abstract View createViewImpl();

    @Override
    protected final synchronized void load() throws TVCException {
        if (logger.isDebugEnabled()) {
            logger.debug("About to load definition of view");
        }
        try {
            // Clears previously loaded values before parsing, so setters that skip blank input do
            // not leave stale data behind.
            release();
            InputSource in = getInputSource();
            if (in != null) {
                Digester digester = new Digester();
                digester.setNamespaceAware(false);
                digester.setValidating(false);
                digester.setErrorHandler(new DefaultErrorHandler());
                digester.addRuleSet(new XMLViewDefRuleSet());
                // The updatable wrapper is the root object on the digester stack; every rule
                // applies to it.
                digester.push(new UpdatableViewDef(this));
                digester.parse(in);
                if (logger.isDebugEnabled()) {
                    logger.debug("View definition were successfully loaded.");
                }
            } else {
                // A subclass returning null is a programming error, so it fails outside the
                // checked exception path.
                throw new NullPointerException("Input source can not be null");
            }
        } catch (IOException ioe) {
            logger.error("Problem to read definition -> Aborting", ioe);
            throw new TVCException(ioe);
        } catch (SAXException saxe) {
            logger.error("Malformed definition -> Aborting", saxe);
            throw new TVCException(saxe);
        }
    }
}
