package com.lantato.tvc.core.jmx;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Sets the descriptions of the parameters in a JMX exposed method.
 */
@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface MBeanParamDescription {
    /**
     * @return the descriptions of the parameters.
     */
    public abstract String[] value();
}
