/*
 * Runtime-kept method annotation listing parameter names by position; the agent's wrapper uses
 * entry i for parameter i.
 */
package com.lantato.tvc.core.jmx;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface MBeanParamName {

    String[] value();

}
