/*
 * A single search hit, identified only by its id string.
 */
package com.lantato.tvc.core.search.api;

public interface Hit {

	String getId();
}
