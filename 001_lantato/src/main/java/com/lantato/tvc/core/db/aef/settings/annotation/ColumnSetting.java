/*
 * Runtime-retained annotation for fields that carries one optional string, empty by default, so
 * reflection can read it from annotated fields.
 */
package com.lantato.tvc.core.db.aef.settings.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ColumnSetting {
    public String value() default "";
}
