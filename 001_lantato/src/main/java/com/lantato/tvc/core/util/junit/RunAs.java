/*
 * Runtime annotation giving the user and password that TxContextRunner uses for a whole test class
 * or for one test method.
 */
package com.lantato.tvc.core.util.junit;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.METHOD })
public @interface RunAs {
    public String user() default "creator";

    public String password() default "";
}
