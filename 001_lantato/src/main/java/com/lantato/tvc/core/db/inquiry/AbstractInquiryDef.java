/*
 * Holds an inquiry's name, code, pattern, format and default arguments, with a one-way switch that
 * makes it read-only. Setters fail once makeReadOnly has been called, and getArguments then hands
 * out an unmodifiable view.
 */
package com.lantato.tvc.core.db.inquiry;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class AbstractInquiryDef implements InquiryDef {
    
    private final String name;
    private String code;
    private String pattern;
    private final Map<String, String> arguments = new HashMap<String, String>();
    private Format format;
    
    /**
     * Once set, there is no way back to a modifiable state.
     */
    private boolean readOnly;
    
    /**
     * Creates a new abstract inquiry definition.
     * 
     * @param name the name of the inquiry
     */
    public AbstractInquiryDef(String name) {
        this.name = name;
    }
    
    public void makeReadOnly() {
        readOnly = true;
    }
    
    /**
     * Returns this so setters can check and assign in one expression, for example
     * ensureModifiable().code = code.
     */
    protected AbstractInquiryDef ensureModifiable() {
        if (readOnly) throw new IllegalStateException("instance is read-only");
        return this;
    }

    public String getName() {
        return name;
    }
    
    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        ensureModifiable().code = code;
    }

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        ensureModifiable().pattern = pattern;
    }
    
    /**
     * Before makeReadOnly, callers get the live map and changes to it change the definition.
     */
    public Map<String, String> getArguments() {
        if (readOnly) {
            return Collections.unmodifiableMap(arguments);
        }
        return arguments;
    }

    /**
     * A null name is ignored, and a null value removes any existing argument with that name.
     */
    public void addArgument(String name, String value) {
        ensureModifiable();
        if (name != null) {
            if (value != null) {
                arguments.put(name, value);
            } else {
                arguments.remove(name);
            }
        }
    }

    public Format getFormat() {
        return format;
    }
    
    public void setFormat(Format format) {
        ensureModifiable().format = format;
    }
    
    /**
     * Argument order follows the HashMap's iteration and is not stable, for example
     * "args={a=1,b=2}".
     */
    protected synchronized String paramString() {
        StringBuilder buf = new StringBuilder();
        buf.append("name=").append(this.name)
           .append(", format=").append(format)
           .append(", pattern=").append(pattern)
           .append(", code=").append(code)
           .append(", args={");
        Iterator<String> i = arguments.keySet().iterator();
        while (i.hasNext()) {
            String name = (String)i.next();
            String value = (String)arguments.get(name);
            buf.append(name).append("=").append(value);
            if (i.hasNext()) buf.append(",");
        }
        buf.append("}");
        return buf.toString();
    }

    public String toString() {
        return getClass().getName() + " [" + paramString() + "]";
    }
}
