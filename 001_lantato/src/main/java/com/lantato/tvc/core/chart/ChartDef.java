/*
 * Holds every setting needed to build one chart: its type, size, titles, colors, legend, 3D,
 * percent and label flags, the row selector, column names and an ordered list of data inputs.
 * Callers fill it through setters and adders and read it back through getters. Some getters fill
 * gaps when read. A missing row selector becomes RowSelector.ALL and is stored. Missing null and
 * other keys are replaced on each call by new text values built from message keys with Locale.US.
 * Whether a legend shows depends on both the showLegend flag and the chart type and input count,
 * as worked out in isLegendEnabledFor.
 */
package com.lantato.tvc.core.chart;

import com.lantato.tvc.core.util.MessageUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * POJO chart definition to create charts from.
 */

public class ChartDef implements Serializable {


    private static final long serialVersionUID = 1L;

    private ChartType chartType;
    
    private boolean render3D = false;

    private boolean showLegend = false;
    private boolean showPercent = false;

    private boolean showNumberLabel = false;
    private boolean showNameLabel = false;
    /**
     * Defaults to true, unlike every other flag here, which starts false.
     */
    private boolean countOccurrences = true;

    private String title = "";
    private String xAxisTitle = "";
    private String yAxisTitle = "";

    /**
     * getSize returns this same mutable Dimension object, so changing the returned object changes
     * this definition too.
     */
    private Dimension size = new Dimension(600, 600);

    private RowSelector rowSelector;

    /**
     * Kept in the order inputs were added. Duplicates are allowed, but null is never stored.
     */
    private final List<DataInput> dataInput = new ArrayList<DataInput>();

    /**
     * The key used for values with empty/null label.
     * Assumes TextValue if not set.
     */
    private Value nullKey;

    /**
     * The key used for 'Others' in pies.
     * Assumes TextValue with the localized default text if not set.
     */
    private Value otherKey;

    private Color backgroundColor;

    /**
     * Starts non-null, whereas backgroundColor starts null and stays null until set.
     */
    private Color baseColor = new Color(30,60,80);
    
    /**
     * getChartColors hands out this list itself, so callers can add to it or clear it directly.
     * addChartColor does not filter out null.
     */
    private final List<Color> chartColors = new ArrayList<Color>();

    private Rotation labelRotation;

    /**
     * setColNames replaces the whole list. addColName appends to whichever list is current,
     * including one a caller passed in.
     */
    private List<String> colNames = new ArrayList<String>();

    public ChartDef() {
        // Empty constructor
    }

    public ChartType getChartType() {
        return chartType;
    }

    public void setChartType(ChartType chartType) {
        this.chartType = chartType;
    }

    public Dimension getSize() {
        return size;
    }

    public void setSize(Dimension size) {
        this.size = size;
    }

    /**
     * Null is ignored, so the input count that the legend logic uses counts only real inputs.
     */
    public void addDataInput(DataInput input) {
        if (input != null) {
            dataInput.add(input);
        }
    }

    /**
     * Removes every element equal to input, not just the first. List.remove drops one match per
     * call, and the loop repeats until it returns false, which covers the duplicates that
     * addDataInput allows.
     */
    public void removeDataInput(DataInput input) {
        if (input != null) {
            while(dataInput.remove(input));
        }
    }

    public void clearDataInputs() {
        dataInput.clear();
    }

    /**
     * Returns a new array in insertion order, so editing the array leaves the list unchanged.
     */
    public DataInput[] getDataInputs() {
        return dataInput.toArray(new DataInput[dataInput.size()]);
    }

    /**
     * The first call with no selector stores RowSelector.ALL, so later reads and copy() see ALL
     * rather than null. setRowSelector(null) brings this default back.
     */
    public RowSelector getRowSelector() {
        if (rowSelector == null) {
            this.rowSelector = RowSelector.ALL;
        }
        return rowSelector;
    }

    public void setRowSelector(RowSelector rowSelector) {
        this.rowSelector = rowSelector;
    }

    /**
     * With no key set, this builds a new TextValue on each call from the message key
     * tvc.core.chart.nullKey with Locale.US, whatever the user's locale. The result is not cached,
     * so setting the key to null returns to this default.
     */
    public Value getNullKey() {
        if (nullKey == null) {
            return new TextValue(MessageUtils.getMessage(Locale.US, "tvc.core.chart.nullKey"));
        }
        return nullKey;
    }

    public void setNullKey(Value nullKey) {
        this.nullKey = nullKey;
    }

    public Value getOtherKey() {
        if (otherKey == null) {
            return new TextValue(MessageUtils.getMessage(Locale.US, "tvc.core.chart.otherKey"));
        }
        return otherKey;
    }

    /**
     * Set the label used for the Other-group in pie charts.
     * Set to null to use the default label.
     * @param otherKey the new label
     */
    public void setOtherKey(Value otherKey) {
        this.otherKey = otherKey;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setXAxisTitle(String xAxisTitle) {
        this.xAxisTitle = xAxisTitle;
    }

    public String getXAxisTitle() {
        return xAxisTitle;
    }

    public void setYAxisTitle(String yAxisTitle) {
        this.yAxisTitle = yAxisTitle;
    }

    public String getYAxisTitle() {
        return yAxisTitle;
    }

    public Color getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(Color color) {
        backgroundColor = color;
    }	
    
    public void setBaseColor(Color color) {
        baseColor = color;
    }
    
    public Color getBaseColor(){
    	return baseColor;
    }
    
    public void addChartColor(Color color){
    	chartColors.add(color);
    }
    
    public List<Color> getChartColors(){
    	return chartColors;
    }

    /**
     * Example: a BAR chart with one data input and showLegend true gives false, because
     * isLegendEnabled is false. With two inputs it gives true.
     */
    public boolean isShowLegend() {
        return isShowLegend(isLegendEnabled());
    }

    /**
     * @return true if legends are enabled at all and showLegend is true
     */
    public boolean isShowLegend(boolean isEnabled) {
        return isEnabled && showLegend;
    }

    /**
     * @return true if legends are enabled at all
     */
    public boolean isLegendEnabled() {
        return isLegendEnabledFor(chartType, dataInput.size());
    }

    /**
     * PIE and MULTIPLE_PIE allow a legend whatever the input count. Any other type, including
     * null, needs at least two inputs. Example: a null type with 3 inputs gives true, and RING
     * with 1 input gives false, because RING is not treated as a pie here.
     */
    public boolean isLegendEnabledFor(ChartType type, int inputs) {
        if (type != null && (type == ChartType.PIE || type == ChartType.MULTIPLE_PIE)) {
            return true;
        }
        if (inputs < 2) {
            return false; // No legends for 1-input charts unless pie
        }
        return true;
    }

    public void setShowLegend(boolean showLegend) {
        this.showLegend = showLegend;
    }

    public Rotation getLabelRotation() {
        return labelRotation;
    }

    public void setLabelRotation(Rotation labelRotation) {
        this.labelRotation = labelRotation;
    }
    
    public boolean isRender3D() {
        return render3D;
    }
    
    public void setRender3D(boolean render3D) {
        this.render3D = render3D;
    }
    
    public boolean isShowPercent() {
        return showPercent;
    }
    
    public void setShowPercent(boolean showPercent) {
        this.showPercent = showPercent;
    }
    
    public void setCountOccurrences(boolean countOccurrences) {
        this.countOccurrences = countOccurrences;
    }
    
    public boolean isCountOccurrences() {
        return countOccurrences;
    }
    
    public void setShowNumberLabel(boolean showNumberLabel) {
        this.showNumberLabel = showNumberLabel;
    }
    
    public boolean isShowNumberLabel() {
        return showNumberLabel;
    }
    
    public void setShowNameLabel(boolean showNameLabel) {
        this.showNameLabel = showNameLabel;
    }
    
    public boolean isShowNameLabel() {
        return showNameLabel;
    }
    
    public List<String> getColNames() {
		return colNames;
	}

	public void setColNames(List<String> colNames) {
		this.colNames = colNames;
	}
	
	public void addColName(String colName) {
		this.colNames.add(colName);
	}
	
    /**
     * Builds a new definition with the same flags, titles, colors, type, size and row selector.
     * The data input list, chart colors, column names and null/other keys are not carried over, so
     * the copy starts with empty lists and default keys. The Dimension is passed on as the same
     * object, so both definitions share it. Calling getRowSelector here also stores
     * RowSelector.ALL on this instance if it had no selector.
     */
    public ChartDef copy() {
        ChartDef def = new ChartDef();
        def.setChartType(getChartType());
        def.setLabelRotation(getLabelRotation());
        def.setRender3D(isRender3D());
        def.setSize(getSize());
        def.setTitle(getTitle());
        def.setXAxisTitle(getXAxisTitle());
        def.setYAxisTitle(getYAxisTitle());
        def.setBackgroundColor(getBackgroundColor());
        def.setBaseColor(getBaseColor());
        // Passes the raw showLegend field, so the copy combines it with its own
        // isLegendEnabled result.
        def.setShowLegend(showLegend);
        def.setShowPercent(isShowPercent());
        def.setShowNumberLabel(isShowNumberLabel());
        def.setShowNameLabel(isShowNameLabel());
        def.setCountOccurrences(isCountOccurrences());
        def.setRowSelector(getRowSelector());
        return def;
    }
}
