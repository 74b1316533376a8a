package com.lantato.tvc.core.util.junit;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation is used for Junit Tests that uses TVC to define an resource URL to a tidy script. The
 * {@link TVCRunner} class will run this script after the test class has run. If this annotation is not present,
 * nor will this script be run.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface TidyScript {
    String value();
}
