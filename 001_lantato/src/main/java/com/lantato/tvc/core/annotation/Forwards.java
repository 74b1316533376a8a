package com.lantato.tvc.core.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Container for several Forward annotations on a class.
 */

@Retention(RetentionPolicy.RUNTIME)
@Documented

@Target(ElementType.TYPE)
public @interface Forwards {

  /**
   * The Forward(s) of this action.
   */
  Forward[] value();
}
