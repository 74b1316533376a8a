package com.lantato.tvc.core.annotation;

import com.lantato.tvc.struts.action.ActionForm;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Mapping data for TVC Struts actions.
 */

@Retention(RetentionPolicy.RUNTIME)
@Documented

@Target(ElementType.TYPE)
public @interface Mapping {

  /**
   * The lower-case name returned by toString is what callers see as the scope text, so SESSION
   * reads as "session".
   */
  public enum Scope {
    REQUEST, SESSION;
    /**
     * Overrides the enum default so the printed form is lower case; name() and valueOf still use
     * the upper-case constant.
     */
    public String toString() {
      return name().toLowerCase();
    }
  }

  /**
   * Mandatory. The path to the action or form.
   */
  String path();

  /**
   * The name of the form bean, if one is used for this action.
   */
  String form() default "";

  /**
   * The class of the form bean, if one is used for this action.
   */
  Class<? extends ActionForm> formClass() default ActionForm.class;

  /**
   * The scope of the form bean.
   * Default value: {@link Scope#SESSION}
   */
  Scope scope() default Scope.SESSION;

  /**
   * The path to the input view of this action.
   */
  String input() default "";

  /**
   * true if the form bean should be validated.
   *
   * Default value: true
   */
  boolean validate() default true;

  /**
   * The Forward(s) of this action.
   */
  Forward[] forwards() default {};
}
