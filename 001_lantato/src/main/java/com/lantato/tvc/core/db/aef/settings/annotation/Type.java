/*
 * Runtime-retained field annotation that holds a required SettingType. It has no default, so every
 * use must name a value, and reflection can read it.
 */
package com.lantato.tvc.core.db.aef.settings.annotation;

import com.lantato.tvc.core.db.aef.settings.SettingType;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Type {
    public SettingType value();
}
