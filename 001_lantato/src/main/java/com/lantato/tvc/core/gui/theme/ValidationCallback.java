package com.lantato.tvc.core.gui.theme;

/**
 * Interface implemented by callbacks doing validation via {@link Validateable#validate(ResourceResolver, ValidationCallback)}.
 */
public interface ValidationCallback
{
	/**
	 * Called by the {@link Validateable} implementations when a resource isnt found.
	 * 
	 * @param uri
	 *            The URI of the resource that wasnt found
	 */
	public void missingResource(String uri);
}
