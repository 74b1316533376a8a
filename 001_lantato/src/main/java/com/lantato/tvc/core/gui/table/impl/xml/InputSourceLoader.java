package com.lantato.tvc.core.gui.table.impl.xml;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.gui.table.Column;
import com.lantato.tvc.core.gui.table.Table;
import com.lantato.tvc.core.gui.table.impl.AbstractTable;
import com.lantato.tvc.core.util.i18n.MultilingualText;

import java.util.List;

import org.xml.sax.InputSource;

/**
 * A loader to create tables from an XML source.
 * <p>
 * The source must be an instance of {@code InputSource}.
 * 
 */
public class InputSourceLoader extends XMLLoader {

    public InputSourceLoader() {
        super();
    }

    @Override
    public boolean canLoadTable(Object resource) {
        // Only SAX input sources are accepted; any other resource type, including null, is left to
        // other loaders.
        if (resource instanceof InputSource) {
            return true;
        }
        return false;
    }

    @Override
    protected XMLTableDef createTableDef(Object resource) throws TVCException {
        if (resource instanceof InputSource) {
            // The instanceof check mirrors canLoadTable, so a resource this loader rejects yields
            // null here instead of a cast failure.
            return createFromInputSource((InputSource) resource);
        }
        return null;
    }

    /**
     * Creates an XML table definition from the given input source.
     * <p>
     * Default implementation creates a simple XML table definition based on the
     * given input source. This method is provided so that subclasses can create
     * their own XML definition classes for more complex resource loading or
     * just supplying additional information.
     * 
     * @param source
     *            the source
     * @return the resource
     */
    protected XMLTableDef createFromInputSource(InputSource source) {
        // Each call wraps the same source object in a fresh definition, so nothing is cached
        // between loads.
        return new XMLTableDefImpl(source);
    }

    /**
     * Default implementation of the abstract {@code XMLTableDef}.
     * 
     */
    private static final class XMLTableDefImpl extends XMLTableDef {
        /**
         * A stream-backed input source can usually be read once, so this definition is meant to be
         * parsed a single time.
         */
        private final InputSource source;

        /**
         * Creates a new instance.
         * 
         * @param source
         *            the source for the XML
         */
        private XMLTableDefImpl(InputSource source) {
            super();
            this.source = source;
        }

        @Override
        protected InputSource getInputSource() throws TVCException {
            return source;
        }

        @Override
        public Table createTable(Environment env) throws TVCException {
            AbstractTable atb = new AbstractTable(env) {
                @Override
                public Table copy() throws TVCException {
                    // The table returns itself instead of a copy, so every caller shares one
                    // instance with its state.
                    return this;
                }

                /*
                 * (non-Javadoc)
                 * 
                 * @see com.lantato.tvc.core.gui.table.impl.AbstractTable#getName()
                 */
                @Override
                public String getName() {
                    return null;
                }

                @Override
                protected List<Column> createColumns() throws TVCException {
                    // Columns come from the enclosing definition, parsed against this table and
                    // its environment.
                    return XMLTableDefImpl.this.createTableColumns(this, getEnv());
                }
            };
            /*
             * Assign the display name
             */
            MultilingualText displayName = getDisplayName();
            if (displayName != null) {
                /*
                 * Just be on the safe side to resolve the display name of the
                 * table
                 */
                String text = displayName.getText(env.getLocale());
                // A missing translation for the environment locale falls back to the default text,
                // and a null result leaves the display name unset.
                if (text == null) {
                    /*
                     * Doesn't matter, fall back on the default text
                     */
                    text = displayName.getText();
                }
                if (text != null) {
                    /*
                     * Set the final displayName on the table
                     */
                    atb.setDisplayName(text);
                }
            }
            /*
             * Update the enabled state
             */
            atb.setEnabled(isEnabled());
            /*
             * And return the table
             */
            return atb;
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.lantato.tvc.core.gui.table.TableDef#getName()
         */
        @Override
        public String getName() {
            // Tables built from a raw input source have no name, so lookups by name never find
            // them.
            return null;
        }
    }
}
