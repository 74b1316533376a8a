package com.lantato.tvc.core.xml.ajax.annotation;

import com.lantato.tvc.core.db.transaction.TxType;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Structural annotation added to annotate a processor method
 * to make the method available to TVC xml processor.
 *
 * @see ConverterClass
 * @see AjaxService
 * @see XmlSerializerClass
 *
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AjaxMethod {

    /**
     * Whether the method uses a request context.
     * @return true if a context is to be used, false otherwise.
     */
    boolean useContext() default false;

    /**
     * Transaction type the method runs in; reads are assumed unless a method declares otherwise.
     */
    TxType txType() default TxType.READ;

    /**
     * Whether the method may be invoked asynchronously; methods are async unless they opt out.
     */
    boolean async() default true;
}
