/*
 * Reads a properties file from the class path by resource name and returns it as a string map; it
 * never reports a change, so it never triggers a reload by itself.
 */
package com.lantato.tvc.reportgenerator.cfg;

import com.lantato.tvc.core.TVCException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

public class ClassPathSource implements Source {

    private final String name;

    public ClassPathSource(String name) {
        this.name = name;
    }

    @Override
    public Map<String, String> getProperties() throws TVCException {
        Properties p = new Properties();
        InputStream in = getClass().getClassLoader().getResourceAsStream(name);
        // A missing resource is not an error and yields an empty map; a read failure is wrapped in
        // TVCException, and failures while closing are ignored.
        if (in != null) {
            try {
                p.load(in);
            } catch (IOException e) {
                throw new TVCException(e);
            } finally {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        return PageObjectSource.toMap(p);
    }

    @Override
    public boolean isModified() throws TVCException {
        return false;
    }
}
