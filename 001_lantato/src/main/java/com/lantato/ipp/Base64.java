package com.lantato.ipp;

/**
 * The Base64 codec used by the license files; see {@link com.lantato.tvc.core.util.Base64}.
 */
public class Base64 extends com.lantato.tvc.core.util.Base64 {

	/**
	 * No instances: the class is used only through what it inherits.
	 */
	private Base64() {
	}
}
