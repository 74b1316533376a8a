/*
 * Holds the settings for one chart: its name, per-locale titles for the chart and both axes, chart
 * type, size, columns, expressions, display flags, colours, provider names, table name and named
 * string parameters. Every setter and adder writes through self(), so once makeReadOnly has been
 * called any further change throws IllegalStateException, while the getters keep working. The
 * expected order is to fill the instance, seal it, and then call createChartProvider as often as
 * needed. createChartProvider loads the configured provider class by reflection, falls back to
 * DefaultChartProvider, and passes this config and the user data to the provider.
 */
package com.lantato.tvc.core.gui.chart.config;

import com.lantato.tvc.core.gui.chart.ChartProvider;
import com.lantato.tvc.core.gui.chart.DefaultChartProvider;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.i18n.SimpleMultilingualText;
import com.lantato.tvc.core.util.userdata.UserData;
import com.lantato.tvc.log4j.Logger;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Chart config definition
 */
public class ChartConfigDef {

    /**
     * Used only by createChartProvider, to report a provider class that cannot be loaded or is of
     * the wrong type.
     */
    private static final Logger logger = Logger.getLogger(ChartConfigDef.class);

    /**
     * Starts false and is set only by makeReadOnly; nothing here clears it again.
     */
    private boolean readOnly;
    private String name;
    /**
     * Holds one text per locale; getTitle(locale) reads one entry and getTitle() reads the default
     * text.
     */
    private final SimpleMultilingualText title = new SimpleMultilingualText();
    private final SimpleMultilingualText xAxisTitle = new SimpleMultilingualText();
    private final SimpleMultilingualText yAxisTitle = new SimpleMultilingualText();
    private String chartType;
    private int width;
    private int height;
    /**
     * Both lists keep insertion order and allow duplicates, so adding the same column twice yields
     * two entries.
     */
    private final List<String> columns = new ArrayList<String>();
    private final List<String> expressions = new ArrayList<String>();
    private boolean render3D = false;
    private boolean showLegend = false;
    private boolean showPercent = false;
    private boolean showNumberLabel = false;
    private boolean showNameLabel = false;
    /**
     * This flag defaults to true, while every other boolean flag defaults to false.
     */
    private boolean countOccurrences = true;
    private Color baseColor;
    /**
     * Never holds null, because addChartColor skips null colours.
     */
    private final List<Color> chartColors = new ArrayList<Color>();
    private String chartProviderClassName;
    private String dataProvider;
    private String tableName;
    /**
     * A repeated name replaces the earlier value, and values may be null; iteration order of the
     * names is not defined.
     */
    private final Map<String, String> parameters = new HashMap<String, String>();

    /**
     * Creates an instance that optionally chart definitions can be added to.
     */
    public ChartConfigDef() {
        // Leaves name null; all other fields keep their declared defaults.
        super();
    }

    /**
     * This cannot be undone, so callers must finish every set and add call before sealing the
     * instance.
     */
    public void makeReadOnly() {
        this.readOnly = true;
    }

    /**
     * Guard for all mutators: it throws before any field changes, and it returns this so the
     * caller can assign through the returned reference in one expression.
     */
    private ChartConfigDef self() {
        if (this.readOnly) {
            throw new IllegalStateException("Instance is readonly");
        }
        return this;
    }

    /**
     * Used by the XML loader's subclass, which sets the name first and fills the rest while
     * parsing.
     */
    public ChartConfigDef(String name) {
        this.name = name;
    }

    public String getDataProvider() {
        return dataProvider;
    }

    public void setDataProvider(String dataProvider) {
        self().dataProvider = dataProvider;
    }

    public String getChartProviderClassName() {
        return chartProviderClassName;
    }

    public void setChartProviderClassName(String providerClassName) {
        self().chartProviderClassName = providerClassName;
    }

    public void setTableName(String tableName) {
        self().tableName = tableName;
    }

    public String getTableName() {
        return this.tableName;
    }

    public String getName() {
        return name;
    }

    public void setName(String aName) {
        self().name = aName;
    }

    public void setTitle(String title, Locale locale) {
        self().title.addText(title, locale);
    }

    public String getTitle(Locale locale) {
        return this.title.getText(locale);
    }

    /**
     * The default title
     */
    public String getTitle() {
        return this.title.getText();
    }

    public void setXAxisTitle(String xAxisTitle, Locale locale) {
        self().xAxisTitle.addText(xAxisTitle, locale);
    }

    public String getXAxisTitle() {
        return this.xAxisTitle.getText();
    }

    /**
     * Get the xAxisTitle for the specified locale
     */
    public String getXAxisTitle(Locale locale) {
        return this.xAxisTitle.getText(locale);
    }

    public void setYAxisTitle(String yAxisTitle, Locale locale) {
        self().yAxisTitle.addText(yAxisTitle, locale);
    }

    public String getYAxisTitle() {
        return this.yAxisTitle.getText();
    }

    /**
     * Get the yAxisTitle for the specified locale
     */
    public String getYAxisTitle(Locale locale) {
        return this.yAxisTitle.getText(locale);
    }

    public String getChartType() {
        return chartType;
    }

    public void setChartType(String aChartType) {
        self().chartType = aChartType;
    }

    public void setWidth(int width) {
        self().width = width;
    }

    public int getWidth() {
        return this.width;
    }

    public void setHeight(int height) {
        self().height = height;
    }

    public int getHeight() {
        return this.height;
    }

    public void addColumn(String columnName) {
        self().columns.add(columnName);
    }

    /**
     * Builds the array from the list in insertion order.
     */
    public String[] getColumnNames() {
        return StringUtils.toStringArray(this.columns);
    }

    public void addExpression(String expression) {
        self().expressions.add(expression);
    }

    public String[] getExpressions() {
        return StringUtils.toStringArray(this.expressions);
    }

    public void setRender3D(boolean render3D) {
        self().render3D = render3D;
    }

    public boolean isRender3D() {
        return this.render3D;
    }

    public void setShowLegend(boolean showLegend) {
        self().showLegend = showLegend;
    }

    public boolean isShowLegend() {
        return this.showLegend;
    }

    public void setShowPercent(boolean showPercent) {
        self().showPercent = showPercent;
    }

    public boolean isShowPercent() {
        return this.showPercent;
    }

    public void setShowNumberLabel(boolean showNumberLabel) {
        self().showNumberLabel = showNumberLabel;
    }

    public boolean isShowNumberLabel() {
        return this.showNumberLabel;
    }

    public void setShowNameLabel(boolean showNameLabel) {
        self().showNameLabel = showNameLabel;
    }

    public boolean isShowNameLabel() {
        return this.showNameLabel;
    }

    public void setCountOccurrences(boolean countOccurrences) {
        self().countOccurrences = countOccurrences;
    }

    public boolean isCountOccurrences() {
        return this.countOccurrences;
    }

    public void setBaseColor(Color baseColor) {
        self().baseColor = baseColor;
    }

    public Color getBaseColor() {
        return this.baseColor;
    }

    /**
     * A null colour is ignored before the read-only check runs, so adding null to a sealed
     * instance does not throw.
     */
    public void addChartColor(Color color) {
        if (color != null) {
            self().chartColors.add(color);
        }
    }

    public Color[] getChartColors() {
        // Returns a new array, so changing its elements does not affect the stored list.
        return this.chartColors.toArray(new Color[this.chartColors.size()]);
    }

    /**
     * The null check comes before the read-only guard, so a null name always fails with
     * NullPointerException, even on a sealed instance.
     */
    public void addParam(String name, String value) {
        if (name == null)
            throw new NullPointerException("name can't be null!");
        self().parameters.put(name, value);
    }

    /**
     * Returns null both for an unknown name and for a name stored with a null value.
     */
    public String getParam(String name) {
        return this.parameters.get(name);
    }

    public Iterator<String> getParamNames() {
        // The unmodifiable wrapper makes the iterator's remove throw
        // UnsupportedOperationException, so callers cannot delete parameters this way.
        return Collections.unmodifiableCollection(this.parameters.keySet()).iterator();
    }

    @Override
    public String toString() {
        return "ChartConfig[" + paramString() + "]";
    }

    /**
     * Lists only the name, the default titles and the chart type, each on its own line; subclasses
     * can extend the list.
     */
    protected String paramString() {
        StringBuffer buf = new StringBuffer();
        buf.append("\nname=").append(this.name);
        buf.append("\ntitle=").append(getTitle());
        buf.append("\nxaxistitle=").append(getXAxisTitle());
        buf.append("\nyaxistitle=").append(getYAxisTitle());
        buf.append("\nchartType=").append(this.chartType);
        return buf.toString();
    }

    /**
     * Creates a new ChartProvider that can be used to create a chart.
     * @param userData The user data that the chart should relate to.
     * @return A chart provider that can be used to create a chart.
     */
    public ChartProvider createChartProvider(UserData userData) {
        // Outcomes: a blank class name gives the default provider without a warning; a class that
        // is not a ChartProvider, or one that fails to load or instantiate, gives the default
        // provider with a warning.
        ChartProvider provider = null;
        if (!StringUtils.isOnlyWhitespaceOrEmpty(chartProviderClassName)) {
            try {
                Class<?> c = Class.forName(chartProviderClassName);
                // Checking the type before the cast turns a wrong class into a logged warning
                // instead of a ClassCastException.
                if (ChartProvider.class.isAssignableFrom(c)) {
                    provider = (ChartProvider)c.newInstance();
                } else {
                    logger.warn("The class is not a *ChartProvider* (" + chartProviderClassName + ")");
                }
            } catch (Exception e) {
                logger.warn("Unable to create an instance of the class: '" + chartProviderClassName + "'. Reason below:", e);
            }
        }
        if (provider == null) {
            provider = new DefaultChartProvider();
        }
        // Each call returns a fresh provider bound to this same config object.
        provider.setChartConfig(this);
        provider.setUserData(userData);
        return provider;
    }

}
