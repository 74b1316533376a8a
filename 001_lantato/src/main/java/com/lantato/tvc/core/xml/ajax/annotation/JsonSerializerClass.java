package com.lantato.tvc.core.xml.ajax.annotation;

import com.lantato.tvc.core.xml.ajax.serializer.JsonSerializer;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation used to decorate a service interface or method with default serializer to use
 * when using Json serialization schemas.
 *
 * @see AjaxMethod
 * @see AjaxService
 *
 */
@Inherited
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface JsonSerializerClass {
    // Json serializer implementation; a method-level value is meant to replace the service-level
    // default.
    Class<? extends JsonSerializer<?>> value();
}
