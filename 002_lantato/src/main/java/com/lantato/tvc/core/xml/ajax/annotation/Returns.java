/*
 * Runtime-visible marker for classes that records the name of a return variable. Because of
 * @Inherited, subclasses of an annotated class report it as well.
 */
package com.lantato.tvc.core.xml.ajax.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface Returns {

    /**
     * @return the name of the return variable
     */
    public String value();
}
