package com.lantato.tvc.core.xml.ajax.annotation;

import com.lantato.tvc.core.xml.ajax.Scope;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation used to decorate a Service with a Scope.
 *
 * @see Scope
 * @see AjaxMethod
 * @see AjaxService
 *
 */
@Inherited
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ServiceScope {

    /**
     * The scope to use.
     * @return the {@link Scope} of the service
     */
    Scope value() default Scope.SESSION;
}
