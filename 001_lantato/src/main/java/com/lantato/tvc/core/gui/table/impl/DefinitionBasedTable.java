package com.lantato.tvc.core.gui.table.impl;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.gui.table.Column;
import com.lantato.tvc.core.gui.table.Reloadable;
import com.lantato.tvc.core.gui.table.Table;
import com.lantato.tvc.core.gui.table.def.impl.AbstractTableDef;
import com.lantato.tvc.core.util.i18n.MultilingualText;
import com.lantato.tvc.log4j.Logger;

import java.util.List;

/**
 * A table based on a corresponding {@link AbstractTableDef} object.
 */
public class DefinitionBasedTable extends AbstractTable implements Reloadable
{

    private static final Logger logger = Logger.getLogger(DefinitionBasedTable.class);

    private final AbstractTableDef def;

    /**
     * Creates the same table in the same environment. Used by
     * {@link #copy()}.
     */
    public DefinitionBasedTable(DefinitionBasedTable original)
    {
        super(original);
        this.def = original.def;
    }

    /**
     * Creates the table using the specified definition in the specified
     * environment.
     *
     * @param def TableDef object
     * @param env table environment
     */
    public DefinitionBasedTable(AbstractTableDef def, Environment env)
    {
        super(env);

        this.def = def;

        // The display name is chosen in this order: the text for the environment locale, then the
        // default text, then the definition name.
        MultilingualText displayName = def.getDisplayName();
        if (displayName != null) {
            String text = displayName.getText(getEnv().getLocale());
            if (text == null) {
                text = displayName.getText();
            }
            if (text != null) {
                setDisplayName(text);
            }
        }
        if (getDisplayName() == null) {
            setDisplayName(def.getName());
        }
        setEnabled(def.isEnabled());
    }

    @Override
    public synchronized void reload() throws TVCException
    {

        synchronized (def) {
            // Only reload if we are in development mode.
            if (TVCSystem.getInstance().isDevelopmentMode() && def.isObsolete()) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Reloading table definition");
                }
                def.reload();
                clearColumns(); // Force table to create new columns.
            }
        }
    }

    @Override
    protected synchronized List<Column> createColumns() throws TVCException
    {
        return def.createTableColumns(this, getEnv());
    }

    @Override
    public Table copy() throws TVCException
    {
        return new DefinitionBasedTable(this);
    }

    @Override
    public String getName()
    {
        return def.getName();
    }

}
