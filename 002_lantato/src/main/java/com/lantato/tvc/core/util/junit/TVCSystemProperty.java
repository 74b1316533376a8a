package com.lantato.tvc.core.util.junit;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation is used for Junit Tests that uses TVC to initialize properties. The {@link TVCRunner} class will set
 * this property when TVC is initialized.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface TVCSystemProperty {
    /**
     * Set after the junit.-prefixed system properties are copied, so it overrides one of the same
     * name. A TVCSystemPropertyList entry with that name overrides it in turn.
     */
    public String name();
    
    public String value();
}
