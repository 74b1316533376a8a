package com.lantato.tvc.core.res;

public class DefaultResourceDefType implements ResourceDefType
{
    private final String name;
    private final String prefix;

    /**
     * Creates a new instance of <code>DefaultResourceDefType</code>.
     * 
     * @param name the local name of the resource type
     */
    public DefaultResourceDefType(final String name) {
        this.name = name;
        // Every type of this kind shares the "tvc:" prefix.
        this.prefix = "tvc:"; 
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getPrefix() {
        return prefix;
    }

    @Override
    public String getResourcePrefix() {
        // E.g. name "table" gives "tvc:table".
        return String.format("%s%s", prefix, name);
    }
    
    /**
     * Recognizes any "tvc:" name, whatever its type.
     */
    @Override
    public boolean isRecognized(final String name) {
        return name.startsWith(prefix);
    }
}
