package com.lantato.tvc.core.gui.menubar.impl.def;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.gui.menubar.Command;
import com.lantato.tvc.log4j.Logger;

/**
 * A command based on command definition.
 */
public class DefBasedCommand extends DefBasedComponent implements Command
{
    private static final Logger logger = Logger.getLogger(DefBasedCommand.class);

    /**
     * Contructs an empty command.
     * 
     * 
     * @param env The environment
     */
    public DefBasedCommand(Environment env)
    {
        super(env);
    }

    /** {@inheritDoc} */
    public Command copy()
    {
        try
        {
            // The copy shares the same definition object and re-runs the access check against this
            // command's environment, so its access may differ if the environment changed.
            DefBasedCommand c = new DefBasedCommand(getEnv());
            c.setDef(getDef());
            return c;
        } catch (TVCException e)
        {
            // A failed access check is logged and turned into null, so callers of copy must handle
            // a null result.
            logger.error(e, e);
            return null;
        }
    }

    /** {@inheritDoc} */
    public boolean isSeparator()
    {
        return getCommand().isSeparator();
    }

    /**
     * Gets the current command definition.
     * 
     * 
     * @return {@code CommandDef}
     */
    private CommandDef getCommand()
    {
        // Assumes the definition set on this command is a CommandDef; any other type fails here
        // with a ClassCastException.
        return (CommandDef) getDef();
    }

}
