package com.lantato.tvc.core.db.dataset.loader;

/**
 * A data loader that takes another data loader as input.
 */
public interface DataLoaderWithInput extends DataLoader {
	
	/**
	 * Configures the input for this loader.
	 * @param loader Loader that will be used as input for this loader.
	 */
	public void setInput(DataLoader loader);

}
