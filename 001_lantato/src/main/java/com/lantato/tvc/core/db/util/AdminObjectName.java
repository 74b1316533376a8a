/*
 * Pairs an admin object's name and admin type with the symbolic name that Naming reports for it,
 * created only through per-type factory methods. Each factory passes a fixed admin type word to
 * getInstance, which rejects null arguments and looks up the symbolic name once; a null result
 * means there is no symbolic name. Equality and hashing cover all three fields, while toString
 * shows only the name and, when present, the symbolic name.
 */
package com.lantato.tvc.core.db.util;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.naming.Naming;

/**
 * An immutable aggregate representing the actual name and the
 * symbolic name for an admin object.
 */
public class AdminObjectName {

    private final String name;
    private final String adminType;
    private final String symbolicName;

    /**
     * Both arguments must be non-null; the symbolic name is fetched here at construction and
     * stored in a final field, so it is never refreshed.
     */
    private static AdminObjectName getInstance(String adminType, String name)
            throws TVCException {

        // checks
        if( adminType == null ) {
            throw new NullPointerException();
        }
        if( name == null ) {
            throw new NullPointerException();
        }

        // aggregate values
        String symbolicName = Naming.getInstance().getSymbolicName(adminType, name);
        return new AdminObjectName(adminType, name, symbolicName);
    }

    public static AdminObjectName getTypeName(String name) throws TVCException {
        return getInstance("type", name);
    }

    public static AdminObjectName getAttributeName(String name) throws TVCException {
        return getInstance("attribute", name);
    }

    public static AdminObjectName getRelationshipName(String name) throws TVCException {
        return getInstance("relationship", name);
    }

    public static AdminObjectName getFormatName(String name) throws TVCException {
        return getInstance("format", name);
    }

    public static AdminObjectName getRoleName(String name) throws TVCException {
        return getInstance("role", name);
    }

    public static AdminObjectName getPersonName(String name) throws TVCException {
        return getInstance("person", name);
    }

    public static AdminObjectName getGroupName(String name) throws TVCException {
        return getInstance("group", name);
    }

    private AdminObjectName(String adminType, String name, String symbolicName) {
        this.adminType = adminType;
        this.name = name;
        this.symbolicName = symbolicName;
    }

    public String getName() {
        return name;
    }

    public boolean hasSymbolicName() {
        return symbolicName != null;
    }

    public String getSymbolicName() {
        return symbolicName;
    }

    @Override
    public boolean equals(Object o) {
        if( o == this ) {
            return true;
        } else if( o instanceof AdminObjectName ) {
            AdminObjectName other = (AdminObjectName) o;
            // Two instances match only when admin type, name and symbolic name all match, with two
            // null symbolic names counting as equal.
            if( !adminType.equals(other.adminType) ) {
                return false;
            }
            if( !name.equals(other.name) ) {
                return false;
            }
            if( symbolicName != null ) {
                if( !symbolicName.equals(other.symbolicName) ) {
                    return false;
                }
            } else if( other.symbolicName != null ) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // XOR of the field hashes, leaving out a null symbolic name, stays consistent with equals
        // because equal objects have equal fields.
        int hash = adminType.hashCode() ^ name.hashCode();
        if( symbolicName != null ) {
            hash ^= symbolicName.hashCode();
        }
        return hash;
    }

    @Override
    public String toString() {
        // E.g. name A with symbolic name s gives A/s, and without a symbolic name just A; the
        // admin type is never shown.
        if( symbolicName == null ) {
            return name;
        } else {
            return name + '/' + symbolicName;
        }
    }
}
