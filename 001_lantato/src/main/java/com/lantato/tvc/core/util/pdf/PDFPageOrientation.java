package com.lantato.tvc.core.util.pdf;

import com.lantato.tvc.lowagie.text.Rectangle;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * The available orientations of a PDF page.
 * 
 */

public abstract class PDFPageOrientation {

	/**
	 * Case-insensitive keys let valueOf match "landscape" or "PORTRAIT".
	 */
	private static final Map<String, PDFPageOrientation> INSTANCES 
		= new TreeMap<String, PDFPageOrientation>(String.CASE_INSENSITIVE_ORDER);
	
	/**
	 * The portrait orientation.
	 */
	public static final PDFPageOrientation PORTRAIT = new PDFPageOrientation("Portrait") {
		// The page size is returned as is, not copied.
		@Override
		public Rectangle transform(Rectangle size) {
			return size;
		}
	};
	
	/**
	 * The landscape orientation.
	 */
	public static final PDFPageOrientation LANDSCAPE = new PDFPageOrientation("Landscape") {
		@Override
		public Rectangle transform(Rectangle size) {
			// Swaps width and height.
			return size.rotate();
		}
	};
	
	/**
	 * Get an iterator over the available enum values.
	 * @return an iterator over the available enum values
	 */
	public static Iterator<PDFPageOrientation> values() {
		// Iterates in case-insensitive name order, not declaration order.
		return Collections.unmodifiableCollection(INSTANCES.values()).iterator();
	}
	
	/**
	 * Get an enum value by name. Names are case-insensitive and the given name is trimmed.
	 * <p>The available values are those given as name to the enum constants.</p>
	 * 
	 * @param name the enum name
	 * @return the enum value or null if not found or the name is null
	 */
	public static PDFPageOrientation valueOf(String name) {
		if(name == null) {
			return null;
		}
		return INSTANCES.get(name.trim());
	}
	
	private final String name;
	
	/**
	 * Each constant adds itself to INSTANCES, so INSTANCES must be initialized before the
	 * constants above are declared.
	 */
	private PDFPageOrientation(String name) {
		this.name = name;
		INSTANCES.put(name, this);
	}
	
	/**
	 * Transform a given page size (e.g. to landscape or portrait).
	 * @param pageSize the source page size
	 * @return the transformed page size
	 */
	public abstract Rectangle transform(Rectangle pageSize);
	
	/**
	 * The name of the page orientation.
	 * @return the name of the page orientation
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		return name;
	}
	
}
