package com.lantato.tvc.core.jmx;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Value for <code>ObjectName</code> when exposing a Management Bean.
 */
@Documented
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface MBeanName {
    /**
     * @return the name of the mbean.
     */
    public abstract String value();
}
