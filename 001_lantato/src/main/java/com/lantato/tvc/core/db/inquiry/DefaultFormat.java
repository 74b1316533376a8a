/*
 * Splits an MQL format expression into literal text and the four macros DIRECTION, OID, RELID and
 * LEVEL, and then parses output lines against that layout. Each macro's value is the text between
 * the literal before it and the literal after it. The constructor records which macros are present
 * and builds the parts array. parse walks that array, and setParsedData stores the non-blank
 * values in a DefaultParsedLine.
 */
package com.lantato.tvc.core.db.inquiry;

import com.lantato.tvc.core.util.StringUtils;

import java.util.ArrayList;
import java.util.Collection;

/**
 * <p>Default implementation of a format. This format supports the macros <code>${DIRECTION}</code>,
 * <code>${OID}</code>, <code>${RELID}</code> and <code>${LEVEL}</code>.</p>
 * 
 */
public class DefaultFormat implements Format {
    
    public static final String MACRO_DIR = "${DIRECTION}";
    public static final String MACRO_OID = "${OID}";
    public static final String MACRO_RELID = "${RELID}";
    public static final String MACRO_LEVEL = "${LEVEL}";
    
    /**
     * Lengths let the constructor skip over a whole macro once it is found.
     */
    private static final int MACRO_DIR_LENGTH = MACRO_DIR.length();
    private static final int MACRO_OID_LENGTH = MACRO_OID.length();
    private static final int MACRO_RELID_LENGTH = MACRO_RELID.length();
    private static final int MACRO_LEVEL_LENGTH = MACRO_LEVEL.length();
    
    private final String format;
    
    /**
     * Holds literal strings and the very macro constant objects, which lets parse tell them apart
     * by reference.
     */
    private String[] parts;
    private boolean hasDir;
    private boolean hasOid;
    private boolean hasRelid;
    private boolean hasLevel;
    
    /**
     * Creates a new default format using the specified mql format expression. 
     * 
     * @param format the mql format expression
     */
    public DefaultFormat(String format) {
        this.format = format;
        if (format != null) {
            // Only the first occurrence of each macro is found; a later repeat stays part of the
            // literal text.
            int dirPos = format.indexOf(MACRO_DIR);
            int oidPos = format.indexOf(MACRO_OID);
            int relidPos = format.indexOf(MACRO_RELID);
            int levelPos = format.indexOf(MACRO_LEVEL);
            if (dirPos != -1) hasDir = true;
            if (oidPos != -1) hasOid = true;
            if (relidPos != -1) hasRelid = true;
            if (levelPos != -1) hasLevel = true;
            
            Collection<String> c = new ArrayList<String>();
            StringBuilder buf = new StringBuilder();
            int len = format.length();
            int i = 0;
            while (i < len) {
                // Any pending literal text is flushed before the macro, so literals and macros
                // alternate in order.
                if (i == dirPos || i == oidPos || i == relidPos || i == levelPos) {
                    if (buf.length() > 0) {
                        c.add(buf.toString());
                        buf.setLength(0);
                    }
                    if (i == dirPos) {
                        c.add(MACRO_DIR);
                        i += MACRO_DIR_LENGTH;
                    } else if (i == oidPos) {
                        c.add(MACRO_OID);
                        i += MACRO_OID_LENGTH;
                    } else if (i == relidPos) {
                        c.add(MACRO_RELID);
                        i += MACRO_RELID_LENGTH;
                    } else if (i == levelPos) {
                        c.add(MACRO_LEVEL);
                        i += MACRO_LEVEL_LENGTH;
                    }
                } else {
                    buf.append(format.charAt(i++));
                }   
            }
            if (buf.length() > 0) {
                c.add(buf.toString());
                buf.setLength(0);
            }
            // For "${LEVEL}|${RELID}|${OID}" the parts are ${LEVEL}, "|", ${RELID}, "|", ${OID}.
            parts = (String[])c.toArray(new String[c.size()]);
        } else {
            // A null format gives no parts, so parse returns an empty line, and every has-method
            // stays false.
            parts = StringUtils.EMPTY_STRING_ARRAY;
        }
    }
    
    public String toString() {
        return getFormat();
    }
    
    public String getFormat() {
        return format;
    }
    
    public boolean hasDir() {
        return hasDir;
    }

    public boolean hasOid() {
        return hasOid;
    }

    public boolean hasRelid() {
        return hasRelid;
    }

    public boolean hasLevel() {
        return hasLevel;
    }
    
    public ParsedLine parse(String string) {
        
        DefaultParsedLine ret = new DefaultParsedLine();
        int x = -1;
        int y = 0;
        int processing = -1;
        
        // processing remembers which macro is waiting for its value, and y marks where that value
        // starts. Parsing "1|r1|o1" with the example parts sets level "1", then relid "r1", and
        // after the loop oid "o1".
        for (String p : parts) {
            String part = (String)p;
            // Reference comparison works because the constructor adds the constant instances
            // themselves, while literals are new strings from the buffer.
            if (part == MACRO_DIR) {
                processing = 0;
            } else if (part == MACRO_OID) {
                processing = 1;
            } else if (part == MACRO_RELID) {
                processing = 2;
            } else if (part == MACRO_LEVEL) {
                processing = 3;
            } else {
                // Literal part; the text before it is the value of the pending macro
                x = string.indexOf(part, y);
                // If a literal is missing from the line, parsing stops and returns whatever was
                // filled in so far.
                if (x == -1) return ret;
                if (processing != -1) {
                    setParsedData(ret, processing, string.substring(y, x));
                    processing = -1;
                }
                // The search for the next literal starts after this one, so a literal that repeats
                // in the line is matched in order.
                y = x + part.length();
            }
        }
        // A macro at the end of the format takes the rest of the line.
        if (processing != -1) {
            setParsedData(ret, processing, string.substring(y, string.length()));
            processing = -1;
        }
        return ret;
    }
    
    protected void setParsedData(DefaultParsedLine dpl, int type, String value) {
        // Blank values are dropped and leave the field null, and codes 0 to 3 follow the order
        // direction, oid, relid, level used in parse.
        if (!StringUtils.isOnlyWhitespaceOrEmpty(value)) {
            switch (type) {
                case 0: 
                    dpl.setDir(value);
                    break;
                case 1: 
                    dpl.setOid(value);
                    break;
                case 2: 
                    dpl.setRelid(value);
                    break;
                case 3:
                    dpl.setLevel(value);
                    break;
                default:
            }
        } 
    }
    
    /**
     * Simple parsed line entry. Just holds variables and returns them.
     */
    protected static class DefaultParsedLine implements ParsedLine {
        
        private String level;
        private String relid;
        private String oid;
        private String dir; 
        
        public DefaultParsedLine() {
        }

        public String getLevel() {
            return level;
        }

        protected void setLevel(String level) {
            this.level = level;
        }
        
        public String getRelid() {
            return relid;
        }

        protected void setRelid(String relid) {
            this.relid = relid;
        }

        public String getOid() {
            return oid;
        }

        protected void setOid(String oid) {
            this.oid = oid;
        }

        public String getDir() {
            return dir;
        }
        
        protected void setDir(String dir) {
            this.dir = dir;
        }

        /**
         * A line counts as valid when it yielded an object id or a relationship id; level and
         * direction alone are not enough.
         */
        public boolean isValid() {
            return (oid != null || relid != null);
        }
        
        public String toString() {
            return this.getClass().getName() + " [level=" + level + ", dir=" + dir + ", relid=" + relid + ", oid=" + oid + "]";
        }
    }

}
