/*
 * Parses cardinality text, trimmed and lowercased: "1" or "one" gives ONE, and every other value,
 * "n" included, gives MANY.
 */
package com.lantato.tvc.core.db.model;

import com.lantato.tvc.core.util.StringUtils;

public enum Cardinality {

    ONE,
        
    MANY;
    
    public static Cardinality parse(final String value) {
        switch (StringUtils.trimToEmpty(value).toLowerCase()) {
        case "1":
        case "one":
            return ONE;
        case "n":
            return MANY;
        default:
            return MANY;
        }
    }
    
}
