/*
 * Runtime-kept method annotation whose value the agent's standard-MBean wrapper returns as that
 * operation's description.
 */
package com.lantato.tvc.core.jmx;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(value = {ElementType.METHOD})
public @interface MBeanOperationDescription {

    String value();

}
