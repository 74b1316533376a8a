/*
 * Looks up the Script named by an include directive, returning null when none is found.
 */
package com.lantato.tvc.core.script.common;

public interface DependencyResolver {

	public Script resolve(String dependency);

}
