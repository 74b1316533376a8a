package com.lantato.tvc.core.xml.ajax.annotation;

import com.lantato.tvc.core.xml.ajax.js.JsGenerator;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation used to decorate a service interface with default generator.
 *
 * @see AjaxMethod
 * @see AjaxService
 *
 */
@Inherited
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface JsGeneratorClass {

    /**
     * The generator class to use.
     * @return the Java Class of the {@link JsGenerator}
     */
    Class<? extends JsGenerator> value();
}
