package com.lantato.tvc.core.util.json;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation that can be used to provide settings for a method.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JSONProperty {

    /**
     * @return The list of names that should be returned to JSON.
     */
    String[] name() default {};

    /**
     * @return True if null properties should be discarded.
     */
    boolean discardNull() default false;

    /**
     * @return True if empty properties should be discarded.
     */
    boolean discardEmpty() default false;

    /**
     * @return True if property should be excluded from JSON.
     */
    boolean exclude() default false;
}
