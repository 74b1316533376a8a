package com.lantato.tvc.core.util.pdf;

import com.lantato.tvc.lowagie.text.PageSize;
import com.lantato.tvc.lowagie.text.Rectangle;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * The standard available PDF page sizes (e.g. A3, A4, et.c.) from iText. All definitions are taken from {@link PageSize}.
 * 
 */

public final class PDFPageSize {
	
	/**
	 * Must stay declared before the constants, because each constructor writes into it during
	 * static initialization.
	 */
	private static final Map<String, PDFPageSize> instances 
		= new TreeMap<String, PDFPageSize>(String.CASE_INSENSITIVE_ORDER);
	
	/**
	 * The A0 page size.
	 */
	public static final PDFPageSize A0 = new PDFPageSize("A0", PageSize.A0);
	
	/**
	 * The A1 page size.
	 */
	public static final PDFPageSize A1 = new PDFPageSize("A1", PageSize.A1);
	
	/**
	 * The A2 page size.
	 */
	public static final PDFPageSize A2 = new PDFPageSize("A2", PageSize.A2);
	
	/**
	 * The A3 page size.
	 */
	public static final PDFPageSize A3 = new PDFPageSize("A3", PageSize.A3);
	
	/**
	 * The A4 page size.
	 */
	public static final PDFPageSize A4 = new PDFPageSize("A4", PageSize.A4);
	
	/**
	 * The A5 page size.
	 */
	public static final PDFPageSize A5 = new PDFPageSize("A5", PageSize.A5);
	
	/**
	 * The US Letter page size.
	 */
	public static final PDFPageSize LETTER = new PDFPageSize("Letter", PageSize.LETTER);
	
	/**
	 * The US Legal page size.
	 */
	public static final PDFPageSize LEGAL = new PDFPageSize("Legal", PageSize.LEGAL);
	
	/**
	 * The US Ledger page size.
	 */
	public static final PDFPageSize LEDGER = new PDFPageSize("Ledger", PageSize.LEDGER);
	
	/**
	 * The 11x17 page size.
	 */
	public static final PDFPageSize _11X17 = new PDFPageSize("11x17", PageSize._11X17);
	
	/**
	 * Get an iterator over the available enum values.
	 * @return an iterator over the available enum values
	 */
	public static Iterator<PDFPageSize> values() {
		// Values come back sorted by name, so "11x17" comes before "A0".
		return Collections.unmodifiableCollection(instances.values()).iterator();
	}
	
	/**
	 * Get an enum value by name. Names are case-insensitive and the given name is trimmed.
	 * <p>The available values are those given as name to the enum constants (e.g. "A4" or "11x17").</p>
	 * 
	 * @param name the enum name
	 * @return the enum value or null if not found or the name is null
	 */
	public static PDFPageSize valueOf(String name) {
		if(name == null) {
			return null;
		}
		return instances.get(name.trim());
	}
	
	private final String name;
	private final Rectangle size;
	
	/**
	 * A later constant with a name equal ignoring case would replace the earlier one in the lookup
	 * map.
	 */
	private PDFPageSize(String name, Rectangle size) {
		this.name = name;
		this.size = size;
		instances.put(name, this);
	}
	
	/**
	 * The name of the page size.
	 * @return the name of the page size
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
	
	/**
	 * Get a copy of the PDF page size.
	 * @return the PDF page size
	 */
	public Rectangle size() {
		// Returns a new Rectangle on every call, so callers can change it without altering the
		// shared constant.
		return new Rectangle(size);
	}
	
}
