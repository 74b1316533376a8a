package com.lantato.tvc.core.gui.table.impl.xml;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.gui.table.Table;
import com.lantato.tvc.core.gui.table.impl.DefinitionBasedTable;
import com.lantato.tvc.core.res.ResourceDefConsumer;
import com.lantato.tvc.core.res.ResourceDefLocator;
import com.lantato.tvc.core.res.ResourceDefType;
import com.lantato.tvc.log4j.Logger;

import java.io.IOException;
import java.net.URL;

import org.xml.sax.InputSource;

/**
 * An XML table definition that loads it resource using the {@code resources}
 * module package of TVC.
 * <p>
 * This table definition is only aware of the table name and will ultimately
 * return a {@link DefinitionBasedTable} from this.
 * 
 */
public class ResourceBasedXMLTableDef extends XMLTableDef implements ResourceDefConsumer {
    private static final Logger logger = Logger.getLogger(ResourceBasedXMLTableDef.class);
    private long modifiedStamp = 0L;
    private final String name;

    /**
     * Creates a new instance having the given name.
     * 
     * @param name
     *            the name of the table
     */
    public ResourceBasedXMLTableDef(String name) {
        super();
        this.name = name;
    }

    @Override
    protected synchronized boolean isTableDefinitionObsolete() throws TVCException {
        // Synchronized so the stamp written by getInputSource is seen when checking for
        // modification.
        return TVCSystem.getInstance().getResourceLocator().isModified(this, modifiedStamp);
    }

    @Override
    protected InputSource getInputSource() throws TVCException {
        ResourceDefLocator locator = TVCSystem.getInstance().getResourceLocator();
        // The URL is resolved before the try block, so a null URL surfaces as a
        // NullPointerException rather than a TVCException.
        URL url = locator.getDefinitionResource(this);
        try {
            // The stamp is taken before the stream opens; a later modification check compares
            // against this value.
            modifiedStamp = locator.getLastModified(this);
            return new InputSource(url.openStream());
        } catch (IOException ioe) {
            logger.error(String.format("Problem reading the table definition '%s' -> Aborting", getName()), ioe);
            // The error is logged with the table name and rethrown, so loading aborts instead of
            // yielding an empty table.
            throw new TVCException(ioe);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.lantato.tvc.core.gui.table.def.impl.AbstractTableDef#createTable(
     * com.lantato.tvc.core.db.aef.env.Environment)
     */
    @Override
    public Table createTable(Environment env) throws TVCException {
        // The table holds this definition, not a parsed snapshot, so it can follow reloads in
        // development mode.
        return new DefinitionBasedTable(this, env);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lantato.tvc.core.gui.table.TableDef#getName()
     */
    @Override
    public String getName() {
        return name;
    }

    @Override
    public ResourceDefType getResourceType() {
        return ResourceLoader.RESOURCE_TYPE;
    }

}
