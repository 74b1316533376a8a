/*
 * Runtime-visible, inherited marker naming the type key an item class writes; ItemImpl.getType
 * reads it by reflection.
 */
package com.lantato.tvc.core.gui.toolbar.impl;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Documented
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Type {
    String value();
}
