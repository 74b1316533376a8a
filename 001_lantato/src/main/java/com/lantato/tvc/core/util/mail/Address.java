package com.lantato.tvc.core.util.mail;

/**
 * An e-mail address with an optional personal name.
 */
public class Address {

    private final String name;
    private final String address;

    /**
     * The name is null, so getName returns null for an address made this way.
     */
    public Address(String address) {
        this(null, address);
    }

    public Address(String name, String address) {
        this.name = name;
        this.address = address;
    }

    /**
     * The personal name, or null.
     */
    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }
}
