package com.lantato.tvc.core.util.junit;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Defines a list of {@link TVCSystemProperty} instances to be used with {@link TVCRunner}.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface TVCSystemPropertyList {
    /**
     * Entries are applied in array order, so a later entry with the same name wins over an earlier
     * one.
     */
    public TVCSystemProperty[] value();
}
