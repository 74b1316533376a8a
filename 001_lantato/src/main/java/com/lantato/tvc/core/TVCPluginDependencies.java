package com.lantato.tvc.core;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Class level annotation to specify what other TVC plugins a specific plugin depends on.
 * 
 */
@Inherited
@Documented
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface TVCPluginDependencies
{
  /**
   * Names of the plugin implementing {@link TVCPlugin}.
   * 
   * @return the dependent plugins.
   */
  String[] value();
}
