package com.lantato.tvc.core.xml.ajax.annotation;

import com.lantato.tvc.core.xml.ajax.converter.Converter;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Structural annotation added to a service-class
 * defining what {@link Converter} (implementation) to use.
 * The method converter will override what is defined on service level.
 *
 * @see AjaxMethod
 * @see AjaxService
 * @see ConverterExtensions
 *
 */
@Inherited
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface ConverterClass {

    // Converter implementation; when placed on a method it takes precedence over the one on the
    // service class.
    Class<? extends Converter> value();
}
