package com.lantato.tvc.core.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation for form classes.
 */

@Retention(RetentionPolicy.RUNTIME)
@Documented

@Target(ElementType.TYPE)
public @interface Form {

  /**
   * The form value.
   */
  String value();
}
