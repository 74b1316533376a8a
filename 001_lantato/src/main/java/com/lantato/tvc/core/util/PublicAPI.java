package com.lantato.tvc.core.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks types that must not be changed in a non-backwards compatible way.
 * This annotation (retention-policy is source) does nothing and is only there as a reminder.
 * 
 */
@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.TYPE})
public @interface PublicAPI {/*Marker*/}
