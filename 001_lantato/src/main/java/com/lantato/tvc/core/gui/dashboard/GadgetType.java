package com.lantato.tvc.core.gui.dashboard;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Declares the gadget type name under which a GadgetDef class is registered.
 */
@Inherited
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target( { ElementType.TYPE })
public @interface GadgetType {

    // Must be non-blank; surrounding whitespace is trimmed. Subclasses inherit the annotation, so
    // they register under the same name unless they declare their own.
    String value();
}
