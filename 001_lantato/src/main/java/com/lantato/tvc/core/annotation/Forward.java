package com.lantato.tvc.core.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A forward of an action.
 */

@Retention(RetentionPolicy.RUNTIME)
@Documented

@Target(ElementType.TYPE)
public @interface Forward {

  /**
   * The name of the forward.
   */
  String name();

  /**
   * The path of the forward.
   */
  String path();

  /**
   * Whether the forward is a redirect.
   */
  boolean redirect() default false;
}
