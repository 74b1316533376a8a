package com.lantato.tvc.core.xml.ajax.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Structural annotation added to annotate a web (xml) service class.
 *
 * @see ConverterClass
 * @see AjaxMethod
 * @see XmlSerializerClass
 *
 */
@Inherited
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AjaxService {

    /**
     * Name of the web service
     */
    String value();
}
