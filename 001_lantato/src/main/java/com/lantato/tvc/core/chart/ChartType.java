/*
 * Defines the fixed set of chart kinds as nine shared constants. Each constant records what its
 * kind supports: 3D, percentages, label rotation, the maximum number of data inputs and the
 * dataset class it draws from. The constructor is private, so these nine are the only instances
 * and callers can compare them with ==. valueOf maps an exact name to its constant and toString
 * returns that name, so the two round-trip.
 */
package com.lantato.tvc.core.chart;

import com.lantato.tvc.jfree.data.category.CategoryDataset;
import com.lantato.tvc.jfree.data.general.PieDataset;
import com.lantato.tvc.jfree.data.xy.XYZDataset;

/**
 * Flags for chart types available.
 */

public class ChartType {

	private static final String MULTIPLE_PIE_NAME = "MULTIPLE_PIE";
	private static final String STACKED_AREA_NAME = "STACKED_AREA";
	private static final String AREA_NAME = "AREA";
	private static final String STACKED_BAR_NAME = "STACKED_BAR";
	private static final String BAR_NAME = "BAR";
	private static final String PIE_NAME = "PIE";
	private static final String RING_NAME = "RING";
	private static final String TIMELINE_NAME = "TIMELINE";
	private static final String BUBBLE_NAME = "BUBBLE";

	/**
	 * Arguments are in the order name, 3D, percent, label rotation, max inputs, dataset class. PIE
	 * therefore supports 3D and percentages, has no label rotation, takes one input and uses a
	 * PieDataset.
	 */
	public static final ChartType PIE = new ChartType(PIE_NAME, true, true, false, 1, PieDataset.class);
	public static final ChartType RING = new ChartType(RING_NAME, false, true, true, 1, PieDataset.class);
	public static final ChartType TIMELINE = new ChartType(TIMELINE_NAME, false, false, true, 3, CategoryDataset.class);
	/**
	 * BUBBLE is the only type with an XYZDataset and up to five inputs. It supports none of 3D,
	 * percentages or label rotation.
	 */
	public static final ChartType BUBBLE = new ChartType(BUBBLE_NAME, false, false, false, 5, XYZDataset.class);
	public static final ChartType BAR = new ChartType(BAR_NAME, true, false, true, 2, CategoryDataset.class);
	public static final ChartType STACKED_BAR = new ChartType(STACKED_BAR_NAME, true, false, true, 2, CategoryDataset.class);
	public static final ChartType AREA = new ChartType(AREA_NAME, false, false, true, 2, CategoryDataset.class);
	public static final ChartType STACKED_AREA = new ChartType(STACKED_AREA_NAME, false, false, true, 2, CategoryDataset.class);
	/**
	 * Treated as a pie for 3D and percentages, but it reads a CategoryDataset and takes up to two
	 * inputs.
	 */
	public static final ChartType MULTIPLE_PIE = new ChartType(MULTIPLE_PIE_NAME, true, true, false, 2, CategoryDataset.class);
	
	/**
	 * Returns null for null or any unmatched string, and the match is case-sensitive:
	 * valueOf("PIE") gives PIE, but valueOf("pie") gives null. Callers must handle the null.
	 */
	public static ChartType valueOf(String s) {
		if (s == null) {
			return null;
		}
		if (s.equals(PIE_NAME)) {
			return PIE;
		}
		if (s.equals(RING_NAME)) {
			return RING;
		}
		if (s.equals(TIMELINE_NAME)) {
			return TIMELINE;
		}
		if (s.equals(BUBBLE_NAME)) {
			return BUBBLE;
		}
		if (s.equals(MULTIPLE_PIE_NAME)) {
			return MULTIPLE_PIE;
		}
		if (s.equals(BAR_NAME)) {
			return BAR;
		}
		if (s.equals(STACKED_BAR_NAME)) {
			return STACKED_BAR;
		}
		if (s.equals(AREA_NAME)) {
			return AREA;
		}
		if (s.equals(STACKED_AREA_NAME)) {
			return STACKED_AREA;
		}
		return null;
	}
	
	
	private final String name;
	private final boolean threedeesupport;
	private final boolean percentsupport;
	/**
	 * Upper limit on data inputs; across the constants it ranges from 1 to 5.
	 */
	private final int maxInputs;
	private final Class<?> datasetClass;
	private final boolean labelRotationSupported;

	private ChartType(String name, boolean threedeesupport, boolean percentsupport, boolean labelRotationSupported, int maxInputs, Class<?> datasetClass) {
		this.name = name;
		this.threedeesupport = threedeesupport;
		this.percentsupport = percentsupport;
		this.maxInputs = maxInputs;
		this.datasetClass = datasetClass;
		this.labelRotationSupported = labelRotationSupported;
	}

	public String getName() {
		return name;
	}

	/**
	 * @return the maximum number of data inputs
	 */
	public int getMaxInputs() {
		return maxInputs;
	}

	/**
	 * @return true if this chart supports 3D rendering
	 */
	public boolean is3DSupported() {
		return threedeesupport;
	}

	/**
	 * @return true if this chart supports showing percentages
	 */
	public boolean isPercentSupported() {
		return percentsupport;
	}

	public Class<?> getDatasetClass() {
		return datasetClass;
	}

	public boolean isLabelRotationSupported() {
		return labelRotationSupported;
	}

	public String toString() {
		return name;
	}
}
