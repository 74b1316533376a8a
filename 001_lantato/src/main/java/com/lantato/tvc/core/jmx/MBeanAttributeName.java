package com.lantato.tvc.core.jmx;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A annotation to target a method and set the descriptive name of the
 * attribute.
 */
@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface MBeanAttributeName {

    /**
     * @return the attribute name.
     */
    public abstract String value();
}
