package com.lantato.tvc.core.xml.ajax.annotation;

import com.lantato.tvc.core.xml.ajax.converter.ConverterExtension;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Component extensions. This annotation may be used
 * to plugin service specific implementations
 *
 */
@Inherited
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ConverterExtensions {

    /**
     * The extension classes to use
     * @return the Classes to use
     */
    Class<? extends ConverterExtension>[] value();
}
