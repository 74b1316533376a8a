package com.lantato.tvc.core.util.junit;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation is used for Junit Tests that uses TVC to define an resource URL to an init script. The
 * {@link TVCRunner} class will run this script when the test case is initialized. If this annotation is not present, nor
 * will this script be run.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface InitScript {
    /**
     * Resolved with Class.getResource on the annotated test class, so a name without a leading
     * slash is relative to that class's package.
     */
    String value();
}
