package com.lantato.tvc.core.xml.ajax.annotation;

import com.lantato.tvc.core.xml.ajax.serializer.XmlSerializer;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation used to decorate a web service interface or method with a default serializer,
 * to use when working with xml generation schemas.
 *
 * @see AjaxMethod
 * @see AjaxService
 *
 */
@Inherited
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface XmlSerializerClass {
    // Xml serializer implementation; a method-level value is meant to replace the service-level
    // default.
    Class<? extends XmlSerializer> value();
}
