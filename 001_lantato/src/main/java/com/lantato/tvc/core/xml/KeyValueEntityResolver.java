package com.lantato.tvc.core.xml;

import com.lantato.tvc.core.db.MxVersion;
import com.lantato.tvc.core.util.Version;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * A SAX <cite>entity resolver</cite> implementation that allow for direct-mapping of arbitrary entity names to their
 * corresponding values.
 *
 */
public class KeyValueEntityResolver implements EntityResolver
{
    /**
     * The entities.
     * 
     */
    private final Map<String, String> entities;

    /**
     * Constructs a new KeyValueEntityResolver.
     * 
     * @param entities the entities, key being the entity name and value being the entitiy value
     */
    public KeyValueEntityResolver(Map<String, String> entities)
    {
        this.entities = entities;
    }

    /**
     * Returns the entity values used by this entity resolver.
     * 
     * @return the entity values
     */
    public Map<String, String> getEntityValues()
    {
        // The map held by this resolver is returned, so changes made by the caller show up in
        // later calls to resolveEntity.
        return entities;
    }

    /**
     * Parses the internal entity set and builds a synthetic DTD used by the XML parsing process.
     * 
     * @param publicId not used
     * @param systemId not used
     * @return the input source to the generated DTD source code from the internal entity set
     */
    public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException
    {
        StringBuffer sb = new StringBuffer();
        // A null map yields an empty DTD instead of failing, so parsing still proceeds with no
        // entities defined.
        if (entities != null)
        {
            for (Map.Entry<String, String> entry : entities.entrySet()){
                // Keys and values are appended as they stand, so a value containing a double quote
                // ends the literal early and yields a malformed DTD.
                sb.append("<!ENTITY ").append(entry.getKey()).append(" \"").append(entry.getValue()).append("\">\n");
            }
        }
        // The same generated DTD is returned for every external entity, whatever publicId or
        // systemId the parser asks for.
        return new InputSource(new StringReader(sb.toString()));
    }

    /**
     * Creates a resolver which defines the "ematrixProductDtd" entity with the current server version as value.
     * 
     * @return a new entity resolver
     */
    public static EntityResolver newMatrixProductVersionResolver()
    {
        // Reads the server version on every call, so each resolver reflects the version current at
        // the time it was created.
        return newMatrixProductVersionResolver(MxVersion.current());
    }

    /**
     * Creates a resolver which defines the "ematrixProductDtd" entity with provided version as value.
     * 
     * @return a new entity resolver
     */
    public static EntityResolver newMatrixProductVersionResolver(Version version)
    {
        Map<String, String> map = new HashMap<String, String>();
        StringBuffer sb = new StringBuffer();
        sb.append("eMatriXML version ");
        int[] parts = version.getVersion();
        int len = Math.max(4, parts.length);
        for (int i = 0; i < len; i++)
        {
            if (i > 0){
                sb.append('.');
            }
            sb.append(i < parts.length ? parts[i] : 0);
        }
        map.put("ematrixProductDtd", sb.toString());
        return new KeyValueEntityResolver(map);
    }
}
