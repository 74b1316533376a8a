/*
 * Describes a counted run of generated name strings, iterable directly or through getNumbers.
 */
package com.lantato.tvc.core.db.numgen;

import java.util.Iterator;

public interface NumberRange extends Iterable<String> {
  long getCount();
  Iterator<String> getNumbers();
}
