package com.lantato.tvc.core.jmx;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 
 * An annotation  that ensures that an {@link MBeanName} is exposed as a
 * standard mbean. This means that its the mbean interface is defined in this
 * annotation, and the {@link MBeanName} class is the implementation of the
 * that interface. 
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
public @interface StdMBean {
    // The management interface the annotated class implements; registration wraps the instance in
    // a StandardMBean for this interface.
    Class<?> value();
}
