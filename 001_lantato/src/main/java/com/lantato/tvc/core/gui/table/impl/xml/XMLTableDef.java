package com.lantato.tvc.core.gui.table.impl.xml;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.db.table.evaluator.Evaluator;
import com.lantato.tvc.core.gui.table.def.ColumnDef;
import com.lantato.tvc.core.gui.table.def.impl.AbstractTableDef;
import com.lantato.tvc.core.util.i18n.SimpleMultilingualText;
import com.lantato.tvc.core.xml.digester.DigesterUtils;
import com.lantato.tvc.log4j.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public abstract class XMLTableDef extends AbstractTableDef {
    private static final Logger logger = Logger.getLogger(XMLTableDef.class);

    private List<ColumnDefRef> dependencies;

    public XMLTableDef() {
        super();
    }

    @Override
    public final synchronized boolean isObsolete() throws TVCException {
        // Checks for modification happen only in development mode; otherwise a loaded definition
        // is never obsolete.
        if (TVCSystem.getInstance().isDevelopmentMode()) {
            if (isTableDefinitionObsolete()) {
                return true;
            } else if (dependencies != null) {
                Iterator<ColumnDefRef> itr = dependencies.iterator();
                while (itr.hasNext()) {
                    ColumnDefRef cdr = itr.next();
                    // Any changed referenced column makes the whole table obsolete, even when its
                    // own XML has not changed.
                    if (cdr.isModified()) {
                        if (logger.isDebugEnabled()) {
                            logger.debug("Column has been changed [ref="
                                    + cdr.getName() + "]");
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    /**
     * Determines whether the underlying XML resource is obsolete.
     * 
     * @return {@code true} if the underlying XML resource is obsolete.
     * @throws TVCException
     *             if something goes wrong.
     */
    protected boolean isTableDefinitionObsolete() throws TVCException {
        // By default the XML itself never becomes obsolete; subclasses backed by changeable
        // resources override this.
        return false;
    }

    /**
     * Gets the source that will be used when the XML definition is parsed.
     * 
     * @return the source, or throws an exception.
     * @throws TVCException
     *             if something goes wrong.
     */
    protected abstract InputSource getInputSource() throws TVCException;

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.lantato.tvc.core.gui.table.def.impl.AbstractTableDef#createColumns()
     */
    @Override
    protected synchronized List<ColumnDef> createColumns() throws TVCException {
        // A null source yields no columns instead of an error.
        InputSource in = getInputSource();
        if (in != null) {
            try {
                UpdatableXMLTableDef obj = new UpdatableXMLTableDef(this);
                // The parse fills a separate holder, so the display name and columns are applied
                // only after it succeeds.
                DigesterUtils.parse(obj, new XMLTableRuleSet(), in);
                setDisplayName(obj.displayName);
                return obj.columns;
            } catch (SAXException saxe) {
                // Parse and read errors are logged and give null columns, not an exception.
                logger.error("Malformed definition " + "-> Aborting", saxe);
            } catch (IOException ioe) {
                logger.error("Problem to read definition " + "-> Aborting", ioe);
            }
        }
        return null;
    }

    /**
     * Not synchronized itself; it is reached during parsing within the synchronized createColumns.
     */
    private void addDependency(ColumnDefRef cdr) {
        if (dependencies == null) {
            dependencies = new ArrayList<ColumnDefRef>();
        }
        dependencies.add(cdr);
    }

    /**
     * An instance representing the underlying XML document of a given
     * {@code XMLTableDef Table Definition}.
     * <p>
     * Instances of this class are accessible only to the XML for the purpose of
     * making it possible to include modifiable information (such as other
     * external resource files, columns etc) into the definition of a given
     * table.
     */
    public class UpdatableXMLTableDef {
        /**
         * The columns that has been compiled from the underlying resource
         */
        public List<ColumnDef> columns = new ArrayList<ColumnDef>();

        /** The display name, per locale */
        private final SimpleMultilingualText displayName = new SimpleMultilingualText();

        /** The origin of this updatable XML table definition */
        private final XMLTableDef origin;

        /**
         * Creates a new instance given the specified origin.
         * 
         * @param origin
         *            the origin, cannot be {@code null}
         */
        private UpdatableXMLTableDef(XMLTableDef origin) {
            super();
            this.origin = origin;
        }

        /**
         * Adds the given column definition reference as a dependency to the
         * underlying XML table.
         * 
         * @param dependency
         *            the dependency --cannot be {@code null}.
         */
        void addDependency(ColumnDefRef dependency) {
            origin.addDependency(dependency);
        }

        /**
         * Sets the evaluator on the underlying xml table.
         * 
         * @param evaluator
         *            the evaluator --cannot be {@code null}.
         */
        public void setEvaluator(Evaluator evaluator) {
            origin.setEvaluator(evaluator);
        }

        /**
         * Adds display name to the table. Which of the values is resolved at
         * runtime depends on the locale used to request the display name
         * 
         * @param value
         *            the display name
         * @param locale
         *            the locale for which the display name is applicable.
         */
        public void addDisplayName(String value, Locale locale) {
            displayName.addText(value, locale);
        }

        /**
         * Sets the default display name of the table. This value is used if no
         * alternate display name was registered via
         * {@link #addDisplayName(String, Locale)}.
         * 
         * @param defaultDisplayName
         *            the default display name
         */
        public void setDefaultDisplayName(String defaultDisplayName) {
            displayName.setDefaultText(defaultDisplayName);
        }

        public void addColumn(ColumnDef column) {
            // Columns rejected by isColumnUsable are dropped without notice.
            if (isColumnUsable(column)) {
                columns.add(column);
            }
        }

        /**
         * Gets the origin of this instance
         * 
         * @return the origin
         */
        public XMLTableDef getOrigin() {
            return origin;
        }
    }
}
