/*
 * Implemented by objects that expose the Resources their page needs included.
 */
package com.lantato.tvc.core.gui.resource;

public interface ResourceContainable 
{
	public Resources getResources();
}
