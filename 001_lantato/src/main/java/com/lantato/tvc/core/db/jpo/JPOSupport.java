package com.lantato.tvc.core.db.jpo;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;

/**
 * Loads environment settings from the output of a JPO invocation.
 */
public interface JPOSupport {

    /**
     * Invokes the JPO and loads the settings from its output.
     * 
     * @param name
     *            The JPO
     * @param env
     *            The environment to load to.
     * @throws TVCException
     */
    void loadFromJPO(JPOName name, Environment env) throws TVCException;

    /**
     * Invokes the JPO and loads the settings from its output to the
     * specified environment or as primary values.
     * 
     * @param name
     *            The JPO
     * @param env
     *            The environment to load to.
     * @param primary
     *            <code>true</code> to add as primary values and
     *            <code>false</code> to add as secondary.
     * @throws TVCException
     */
    void loadFromJPO(JPOName name, Environment env, boolean primary)
            throws TVCException;

}
