package com.lantato.tvc.core.gui.table.impl.xml;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.gui.table.Table;
import com.lantato.tvc.core.gui.table.impl.TableFactoryImpl;
import com.lantato.tvc.core.util.i18n.MultilingualText;

import java.util.List;
import java.util.Locale;

/**
 * A basic loader for XML tables based on {@code XMLTableDef}.
 * 
 */
public abstract class XMLLoader implements TableFactoryImpl.Loader {

    public XMLLoader() {
        super();
    }

    @Override
    public abstract boolean canLoadTable(Object tableResource);

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.lantato.tvc.core.gui.table.impl.TableFactoryImpl.Loader#getDisplayName(
     * java.lang.Object, java.util.Locale)
     */
    @Override
    public String getDisplayName(Object tableResource, Locale locale) throws TVCException {
        // Unlike loadTable, this method can be overridden, but it shares the same null check and
        // lazy loading.
        XMLTableDef def = createTableDef(tableResource);
        if (def == null) {
            // A null definition means the resource was not accepted, which callers are expected to
            // rule out with canLoadTable first.
            throw new NullPointerException("No table?!");
        }
        /*
         * Since the XMLTableDef supports lazy loading we must make sure to
         * enforce columns
         */
        def.ensureLoaded();
        /*
         * Now it is safe to access everything we need.
         */
        MultilingualText text = def.getDisplayName();
        if (text != null) {
            // Only the requested locale is asked for here, with no fallback to the default text,
            // unlike table creation.
            return text.getText(locale);
        }
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.lantato.tvc.core.gui.table.impl.TableFactoryImpl.Loader#loadTable(java.
     * lang.Object, com.lantato.tvc.core.db.aef.env.Environment)
     */
    @Override
    public final Table loadTable(Object tableResource, Environment env) throws TVCException {
        // Final so every subclass goes through the load-before-create order below.
        XMLTableDef tableDef = createTableDef(tableResource);
        if (tableDef == null) {
            throw new NullPointerException("No table?!");
        }
        /*
         * Since the XMLTableDef supports lazy loading we must make sure to
         * enforce columns
         */
        tableDef.ensureLoaded();
        /*
         * Now it is safe to concurrently create tables using the definition
         */
        return tableDef.createTable(env);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.lantato.tvc.core.gui.table.impl.TableFactoryImpl.Loader#getAvailableTableNames
     * ()
     */
    @Override
    public List<String> getAvailableTableNames() throws TVCException {
        // Null means this loader cannot list its tables; subclasses that can, override it.
        return null;
    }

    /**
     * Creates the {@code XMLTableDef} that supplies the definition for the
     * given table resource.
     * 
     * @param tableResource
     *            the resource which must be extracted from the {@code XMLTableDef}.
     * @return the loaded table definition.
     * @throws TVCException
     *             thrown if anything goes wrong during loading.
     */
    protected abstract XMLTableDef createTableDef(Object tableResource) throws TVCException;

}
