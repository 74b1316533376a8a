package com.lantato.tvc.core.gui.theme;

/**
 * Interface to mark that the implementation is validateable.
 */
public interface Validateable
{
	/**
	 * Validate the resource using the specified resource resolver and reports back to the callback.
	 * 
	 * @param resolver
	 *            The resolver
	 * @param callback
	 *            The callback
	 */
	public void validate(ResourceResolver resolver, ValidationCallback callback);
}
