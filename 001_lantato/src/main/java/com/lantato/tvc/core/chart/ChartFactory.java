/*
 * Builds JFreeChart charts from the rows of a TVC table according to a ChartDef, and renders them
 * either to a BufferedImage or to an SVG stream through Batik. Each entry point calls createImpl,
 * which picks the chart kind from the definition's chart type, turns the selected rows into a pie,
 * category, time-series or bubble dataset, and applies colors and fonts from ChartLookAndFeel.
 * initChart then adds the look that every chart shares. Group node rows are skipped in every pass
 * over the data. Rows with missing inputs are either dropped or mapped to the definition's null
 * key. Bubble charts widen the definition's size while they are built, so the size must be read
 * only after the chart exists.
 */
package com.lantato.tvc.core.chart;

import com.lantato.tvc.batik.dom.GenericDOMImplementation;
import com.lantato.tvc.batik.svggen.SVGGraphics2D;
import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.chart.stats.Tree;
import com.lantato.tvc.core.gui.table.Column;
import com.lantato.tvc.core.table.TableBean;
import com.lantato.tvc.core.table.TableData;
import com.lantato.tvc.core.table.VisibleTableDataFilter;
import com.lantato.tvc.core.table.group.GroupNode;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.jfree.chart.JFreeChart;
import com.lantato.tvc.jfree.chart.LegendItem;
import com.lantato.tvc.jfree.chart.annotations.XYTextAnnotation;
import com.lantato.tvc.jfree.chart.axis.CategoryAxis;
import com.lantato.tvc.jfree.chart.axis.CategoryLabelPositions;
import com.lantato.tvc.jfree.chart.axis.NumberAxis;
import com.lantato.tvc.jfree.chart.axis.NumberTickUnit;
import com.lantato.tvc.jfree.chart.axis.TickUnit;
import com.lantato.tvc.jfree.chart.axis.TickUnitSource;
import com.lantato.tvc.jfree.chart.axis.ValueAxis;
import com.lantato.tvc.jfree.chart.labels.StandardCategoryItemLabelGenerator;
import com.lantato.tvc.jfree.chart.labels.StandardPieSectionLabelGenerator;
import com.lantato.tvc.jfree.chart.labels.StandardXYSeriesLabelGenerator;
import com.lantato.tvc.jfree.chart.plot.CategoryPlot;
import com.lantato.tvc.jfree.chart.plot.DatasetRenderingOrder;
import com.lantato.tvc.jfree.chart.plot.DefaultDrawingSupplier;
import com.lantato.tvc.jfree.chart.plot.DrawingSupplier;
import com.lantato.tvc.jfree.chart.plot.Marker;
import com.lantato.tvc.jfree.chart.plot.MultiplePiePlot;
import com.lantato.tvc.jfree.chart.plot.PiePlot;
import com.lantato.tvc.jfree.chart.plot.PiePlot3D;
import com.lantato.tvc.jfree.chart.plot.Plot;
import com.lantato.tvc.jfree.chart.plot.PlotOrientation;
import com.lantato.tvc.jfree.chart.plot.RingPlot;
import com.lantato.tvc.jfree.chart.plot.ValueMarker;
import com.lantato.tvc.jfree.chart.plot.XYPlot;
import com.lantato.tvc.jfree.chart.renderer.category.AreaRenderer;
import com.lantato.tvc.jfree.chart.renderer.category.BarRenderer;
import com.lantato.tvc.jfree.chart.renderer.category.CategoryItemRenderer;
import com.lantato.tvc.jfree.chart.renderer.category.StackedAreaRenderer;
import com.lantato.tvc.jfree.chart.renderer.xy.XYBubbleRenderer;
import com.lantato.tvc.jfree.chart.renderer.xy.XYItemRenderer;
import com.lantato.tvc.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import com.lantato.tvc.jfree.chart.title.LegendTitle;
import com.lantato.tvc.jfree.chart.title.TextTitle;
import com.lantato.tvc.jfree.data.category.CategoryDataset;
import com.lantato.tvc.jfree.data.category.DefaultCategoryDataset;
import com.lantato.tvc.jfree.data.general.PieDataset;
import com.lantato.tvc.jfree.data.time.Day;
import com.lantato.tvc.jfree.data.time.TimeSeries;
import com.lantato.tvc.jfree.data.time.TimeSeriesCollection;
import com.lantato.tvc.jfree.data.time.TimeSeriesDataItem;
import com.lantato.tvc.jfree.data.xy.MatrixSeries;
import com.lantato.tvc.jfree.data.xy.MatrixSeriesCollection;
import com.lantato.tvc.jfree.data.xy.XYDataset;
import com.lantato.tvc.jfree.ui.RectangleEdge;
import com.lantato.tvc.jfree.ui.RectangleInsets;
import com.lantato.tvc.jfree.ui.TextAnchor;
import com.lantato.tvc.jfree.util.TableOrder;
import com.lantato.tvc.log4j.Logger;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;

public final class ChartFactory {
    private static final Logger logger = Logger.getLogger(ChartFactory.class);
    
    /**
     * Upper end of the scaled coordinate range for bubble charts. Raw X and Y values are mapped
     * onto 0..100 by dividing by the rounded axis maximum, and the tick labels convert these
     * positions back to raw values.
     */
    private static final double BUBBLE_AXIS_MAX = 100.0;
    /**
     * Largest bubble size in scaled units, so raw sizes are mapped onto 0..20. The ratio 20/100
     * also adds 20% headroom to the X and Y maxima, so that bubbles near the edge still fit.
     */
    private static final double BUBBLE_SIZE_MAX = 20.0;
    /**
     * Extra pixels added to the chart width on top of the widest bubble legend label, when
     * createBubblePlot widens the chart for its legend.
     */
    private static final int LEGEND_FRAME_WIDTH = 20;

    /**
     * Selects the axis-specific setup in createAxis.
     */
    private enum Axis {
        X_AXIS,
        Y_AXIS
    }
    
    /**
     * Holds only static helpers and is not meant to be instantiated.
     */
    private ChartFactory() {
    }

    /**
     * Builds the chart and rasterises it. The size is read after createImpl has run, because
     * bubble charts widen the definition's size while they are built and the image must use that
     * wider size.
     */
    public static BufferedImage create(TableBean<? extends TableData> table, ChartDef def) throws ProduceException {
        JFreeChart chart = initChart(createImpl(table, def), def);
        Dimension size = def.getSize();
        return chart.createBufferedImage(size.width, size.height);
    }
    
    /**
     * Builds the chart, draws it into a Batik SVG DOM and writes the SVG as UTF-8 text to the
     * given stream. As in create, the bounds are taken after the chart is built, so any widening
     * done by the bubble plot is included.
     */
    public static void createSVG(OutputStream out, TableBean<? extends TableData> table, ChartDef def) throws IOException, ProduceException {
        JFreeChart chart = initChart(createImpl(table, def), def);
        // Get a DOM implementation.
        DOMImplementation domImpl = GenericDOMImplementation.getDOMImplementation();
        
        // Create an instance of org.w3c.dom.Document.
        Document document = domImpl.createDocument(null, "svg", null);
        
        // Create an instance of the SVG Generator.
        SVGGraphics2D svgGenerator = new SVGGraphics2D(document);
        
        // Ask the chart to render into the SVG Graphics2D implementation.
        Rectangle2D bounds = new Rectangle(def.getSize());
        chart.draw(svgGenerator, bounds);
        
        // Finally, stream out SVG to the given output stream using UTF-8 character to byte encoding.
        Writer writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
        boolean useCSS = true; // we want to use CSS style attribute
        svgGenerator.stream(writer, useCSS);
        // The writer is flushed but not closed, so the caller keeps ownership of the output stream
        // and must close it.
        writer.flush();
    }
    
    
    /**
     * Set up the chart style common for all charts.
     * @param chart the generated chart
     * @param def Chart definition
     * @return the same chart
     */
    private static JFreeChart initChart(JFreeChart chart, ChartDef def) throws ProduceException {
        // Runs after createImpl, so these settings override whatever the per-type factory methods
        // chose. XY plots (timeline and bubble) get only these common settings and no
        // type-specific tweak.
        chart.setAntiAlias(true);
        chart.setBorderVisible(false);
        chart.setBackgroundPaint(Color.white);
        
        Plot plot = chart.getPlot();
        plot.setOutlinePaint(Color.white);
        
        // A null background color keeps the plot background chosen by the chart factory.
        Color color = def.getBackgroundColor();
        if (color != null) {
            plot.setBackgroundPaint(color);
        }
        
        // RingPlot and PiePlot3D are PiePlot subclasses, so ring and 3D pie charts also take the
        // first branch.
        if (plot instanceof PiePlot) {
            tweakPiePlot((PiePlot) plot, def);
        } else if (plot instanceof MultiplePiePlot) {
            tweakMultiplePiePlot((MultiplePiePlot) plot, def);
        } else if (plot instanceof CategoryPlot) {
            tweakCategoryPlot((CategoryPlot) plot, def);
        }
        return chart;
    }
    
    /**
     * Adjusts a single pie. It is also used for the template pie inside a multiple-pie plot, so
     * every sub-pie gets the same settings.
     */
    private static void tweakPiePlot(PiePlot pie, ChartDef def) {
        Color color = def.getBackgroundColor();
        if (color != null) {
            pie.setOutlinePaint(color);
        }
        // Zero-valued sections are left out of the drawing. Setting the pie circular keeps it
        // round whatever the aspect ratio of the plot area.
        pie.setIgnoreZeroValues(true);
        pie.setCircular(true);
        
        // The shadow is offset by one pixel to the right and one down, in a translucent light gray
        // with alpha 116 of 255.
        pie.setShadowXOffset(1);
        pie.setShadowYOffset(1);
        pie.setShadowPaint(new Color(216, 216, 216, 116));
        
        if (pie instanceof PiePlot3D) {
            PiePlot3D pie3D = (PiePlot3D) pie;
            // 3D pies are drawn half transparent.
            pie3D.setForegroundAlpha(0.5f);
        }
        
        // In StandardPieSectionLabelGenerator formats, {0} is the section key, {1} its value and
        // {2} its percentage. In this branch, key A with value 30 out of a total of 120 is
        // labelled "25% A". The three conditions exclude each other. When neither percent nor
        // number labels are requested, the generators set by the chart factory are kept.
        if (def.isShowPercent() && !def.isShowNumberLabel()) {
            pie.setLabelGenerator(new StandardPieSectionLabelGenerator("{2} {0}"));
            pie.setLegendLabelGenerator(new StandardPieSectionLabelGenerator("{0} = {1} ({2})"));
        }
        if (!def.isShowPercent() && def.isShowNumberLabel()) {
            pie.setLabelGenerator(new StandardPieSectionLabelGenerator("{0} ({1})"));
            pie.setLegendLabelGenerator(new StandardPieSectionLabelGenerator("{0} ({1})"));
        }
        // With both flags the label shows key, value and percentage, for example "A 30(25%)" on
        // the pie and "A: 30 (25%)" in the legend.
        if (def.isShowPercent() && def.isShowNumberLabel()) {
            pie.setLabelGenerator(new StandardPieSectionLabelGenerator("{0} {1}({2})"));
            pie.setLegendLabelGenerator(new StandardPieSectionLabelGenerator("{0}: {1} ({2})"));
        }
        
        pie.setLabelFont(ChartLookAndFeel.getInstance().getLabelFont());
    }

    /**
     * A MultiplePiePlot draws every pie from one template chart. Styling that chart's title,
     * background and PiePlot therefore styles every sub-pie at once.
     */
    private static void tweakMultiplePiePlot(MultiplePiePlot pie, ChartDef def) {
        Color color = def.getBackgroundColor();
        if (color != null) {
            pie.setOutlinePaint(color);
        }
        
        JFreeChart chart = pie.getPieChart();
        // The template chart can be null, in which case only the outline color is applied.
        if (chart != null) {
            TextTitle title = chart.getTitle();
            if (title != null) {
                title.setFont(ChartLookAndFeel.getInstance().getTitleFont());
            }
            chart.setBackgroundPaint(Color.white);
            Plot plot = chart.getPlot();
            
            if (plot instanceof PiePlot) {
                tweakPiePlot((PiePlot) plot, def);
            }
        }
    }
    
    private static void tweakBubblePlot(XYPlot plot, ChartDef def) {
    }
    
    /**
     * Styles category plots (bar, stacked bar, area and stacked area): item labels, the look of
     * the bars, the rotation of category labels and one fixed tick unit on the range axis.
     */
    private static void tweakCategoryPlot(CategoryPlot plot, ChartDef def) {
        ChartLookAndFeel lf = ChartLookAndFeel.getInstance();
        
        CategoryItemRenderer renderer = plot.getRenderer();
        // The series 0 font is also set explicitly on bar renderers, because the renderer looks up
        // a per-series label font before the base font.
        renderer.setBaseItemLabelFont(lf.getLabelFont());
        if (renderer instanceof BarRenderer) {
            BarRenderer bar = (BarRenderer) renderer;
            bar.setSeriesItemLabelFont(0, lf.getLabelFont());
            // Item labels are shown only when name labels, number labels or both are requested.
            // The format comes from getLabelFormat, and values are formatted with the number
            // format of the default locale.
            if ((def.isShowNameLabel()) || (def.isShowNumberLabel())) {
                bar.setBaseItemLabelsVisible(true);
                bar.setBaseItemLabelGenerator(new StandardCategoryItemLabelGenerator(getLabelFormat(def), NumberFormat.getNumberInstance()));
                bar.setBaseItemLabelFont(lf.getLabelFont());
            }
            // Labels sit 3 units beyond the end of each bar, and bars are drawn without outlines.
            bar.setItemLabelAnchorOffset(3.0);
            bar.setDrawBarOutline(false);
            // More than one input is also the case for every X/Y bar chart, because
            // createDatasetForXYCharts requires at least two inputs, so those charts lose their
            // domain gridlines too.
            if (def.getDataInputs().length > 1) {
                // Grouped bar charts should not have gridlines.
                plot.setDomainGridlinesVisible(false);
            }
        } else if (renderer instanceof AreaRenderer) {
            // Plain area charts are drawn half transparent so that overlapping series stay
            // visible. Stacked areas keep full opacity.
            if (!(renderer instanceof StackedAreaRenderer)) {
                plot.setForegroundAlpha(0.5F);
            }
        }
        
        CategoryAxis domainAxis = plot.getDomainAxis();
        Rotation rotation = def.getLabelRotation();
        // A null or NORMAL rotation leaves the axis with its default horizontal category labels.
        if ((rotation != null) && (rotation != Rotation.NORMAL)) {
            if (rotation == Rotation.UP_45) {
                domainAxis.setCategoryLabelPositions(CategoryLabelPositions.UP_45);
            } else if (rotation == Rotation.UP_90) {
                domainAxis.setCategoryLabelPositions(CategoryLabelPositions.UP_90);
            } else if (rotation == Rotation.DOWN_45) {
                domainAxis.setCategoryLabelPositions(CategoryLabelPositions.DOWN_45);
            } else if (rotation == Rotation.DOWN_90) {
                domainAxis.setCategoryLabelPositions(CategoryLabelPositions.DOWN_90);
            }
        } 

        // The tick interval is derived from the current upper bound of the range axis. For
        // example, an upper bound of 47.3 rounds to 47, getTickInterval gives 5, and the axis then
        // shows ticks at 0, 5, 10 and so on.
        ValueAxis valueAxis = plot.getRangeAxis();
        if(logger.isDebugEnabled()) {
            logger.debug("About to set custom tick units for Category plot");
            logger.debug("Range Axis upper bound: " + valueAxis.getUpperBound());
        }
        double tickInterval = getTickInterval(Math.round(valueAxis.getUpperBound()));
        // The tick unit source returns this one unit for every request, so the axis cannot switch
        // to a coarser or finer unit when labels crowd.
        valueAxis.setStandardTickUnits(createCustomCategoryTickMarks(tickInterval));
    }

    /**
     * Builds a StandardCategoryItemLabelGenerator format in which {2} is the item value and {0}
     * the series key. Both flags give "{2} {0}", number only gives "{2} " and name only gives
     * "{0}". With neither flag the result is empty, but tweakCategoryPlot calls this only when at
     * least one flag is set.
     */
    private static String getLabelFormat(ChartDef def) {
        String labelFormat = "";
        if (def.isShowNumberLabel()) {
            labelFormat += "{2} ";
        }
        if (def.isShowNameLabel()) {
            labelFormat += "{0}";
        }
        return labelFormat;
    }
    
    /**
     * Wraps a single tick unit in a TickUnitSource whose every lookup, ceiling or larger, returns
     * that same unit. This pins the axis to one tick spacing.
     */
    private static TickUnitSource createCustomCategoryTickMarks(double tickInterval) {
        final TickUnit tickUnit = createCustomCategoryTickUnit(tickInterval);
        return new TickUnitSource() {
            public TickUnit getCeilingTickUnit(TickUnit o) {
                return tickUnit;
            }
            public TickUnit getCeilingTickUnit(double v) {
                return tickUnit;
            }
            public TickUnit getLargerTickUnit(TickUnit arg0) {
                return tickUnit;
            }
        };
    }
    
    /**
     * The unit size is the tick spacing. Only whole values get a label, and the digits are grouped
     * in threes, so 5000 becomes "5 000". A fractional value such as 2.5 gets an empty label,
     * which formatNumberString returns unchanged.
     */
    private static NumberTickUnit createCustomCategoryTickUnit(final double size) {
        return new NumberTickUnit(size) {
            private static final long serialVersionUID = 1L;
            
            @Override
            public String valueToString(double value) {
                String tickMarkText;
                // Only whole values get a tick label
                if (Math.round(value) == value) {
                    tickMarkText = Long.toString(Math.round(value));
                } else {
                    tickMarkText = "";
                }
                tickMarkText = formatNumberString(tickMarkText);
                return tickMarkText;
            }
        };
    }
    
    
    /**
     * Validates the definition, derives the axis titles, and builds the dataset and chart for the
     * requested type. It then applies the look-and-feel fonts to the title, the legend and every
     * axis. It fails with ProduceException when no chart type or no data input is defined.
     */
    private static JFreeChart createImpl(TableBean<? extends TableData> table, ChartDef def) throws ProduceException {
        ChartLookAndFeel lf = ChartLookAndFeel.getInstance();
        JFreeChart chart = null;
        ChartType type = def.getChartType();
        if (type == null) {
            if (logger.isDebugEnabled())
                logger.debug("No chart type");
            throw new ProduceException("No chart type");
        }
        DataInput inputs[] = def.getDataInputs();
        // Every branch below reads at least input 0, which supplies the categories, slice keys,
        // dates or X values.
        if (inputs.length < 1) {
            throw new ProduceException("No data colums for input");
        }
        
        String xAxisTitle = def.getXAxisTitle();
        // A blank X axis title falls back to the title of the first input.
        if (StringUtils.isOnlyWhitespaceOrEmpty(xAxisTitle)) {
            xAxisTitle = inputs[0].getTitle();
        }
        String yAxisTitle = def.getYAxisTitle();
        // A Y title is derived only when the values come from input 1. When occurrences are
        // counted, the range axis shows counts, so no column title describes it.
        if (StringUtils.isOnlyWhitespaceOrEmpty(yAxisTitle) && !(def.isCountOccurrences()) && (inputs.length >= 2)) {
            // inputs[1] - used as value axis
            yAxisTitle = inputs[1].getTitle();
        }
        
        // Pie and ring charts chart how often each value combination occurs, through the
        // distribution tree. The two booleans after the legend flag turn off tooltips and URLs.
        if (type == ChartType.PIE) {
            PieDataset dataset = createDistributionPieDataset(table, def, inputs);
            if (def.isRender3D()) {
                chart = com.lantato.tvc.jfree.chart.ChartFactory.createPieChart3D(def.getTitle(), dataset, def.isShowLegend(), false, false);
            } else {
                chart = com.lantato.tvc.jfree.chart.ChartFactory.createPieChart(def.getTitle(), dataset, def.isShowLegend(), false, false);
            }
            
            // Every slice gets its own color, either computed from the base color or taken from
            // the definition's color list.
            PiePlot piePlot = (PiePlot) chart.getPlot();
            setCustomPieColors(piePlot, def);    
            setCustomPieLabelStyle(piePlot);
            
            // The legend is placed to the right of the pie, with a margin of 10 on the top, left
            // and right sides and none at the bottom.
            LegendTitle legend = chart.getLegend();
            if (legend != null) {
                legend.setPosition(RectangleEdge.RIGHT);
                legend.setMargin(10.0, 10.0, 0.0, 10.0);
            }
            setCustomPieTitleStyle(chart);
            
        } else if (type == ChartType.RING) {
            PieDataset dataset = createDistributionPieDataset(table, def, inputs);
            chart = com.lantato.tvc.jfree.chart.ChartFactory.createRingChart(def.getTitle(), dataset, def.isShowLegend(), false, false);
            
            PiePlot ringPlot = (PiePlot) chart.getPlot();
            setCustomPieColors(ringPlot, def);  
            setCustomRingStyle(chart);  
            
        } else if (type == ChartType.TIMELINE) {
            // Input 0 is the date. The values then either count rows per series (count mode) or
            // sum input 1 per day; see createTimeSeriesDataset.
            XYDataset ds = createTimeSeriesDataset(table, def);
            chart = com.lantato.tvc.jfree.chart.ChartFactory.createTimeSeriesChart(def.getTitle(), xAxisTitle, yAxisTitle, ds,
                    def.isShowLegend(), false, false);
            
            XYPlot xyPlot = (XYPlot) chart.getPlot();
            setCustomTimeLineColors(xyPlot, def);
            // Integer tick units keep the range axis from placing ticks at fractional values.
            NumberAxis rangeAxis = (NumberAxis) xyPlot.getRangeAxis();
            rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
            rangeAxis.setLabelFont(lf.getLabelFont());
        } else if (type == ChartType.BUBBLE) {
            
            // Bubble charts build their own plot, axes and title instead of using a library
            // factory method.
            chart = createBubbleChart(table, def);
        } else if (type == ChartType.BAR) {
            CategoryDataset dataset;
            
            // Count mode charts how often each value occurs. Otherwise input 0 gives the category
            // and input 1 gives the bar height directly.
            if (def.isCountOccurrences()) {
                dataset = createDistributionCategoryDataset(table, def, inputs);
            } else {
                dataset = createDatasetForXYCharts(table, def);
            }
            
            if (def.isRender3D()) {
                chart = com.lantato.tvc.jfree.chart.ChartFactory.createBarChart3D(def.getTitle(), // chart title
                        xAxisTitle, // domain axis label
                        yAxisTitle, // range axis label
                        dataset, // data
                        PlotOrientation.VERTICAL, // orientation
                        def.isShowLegend(), // include legend
                        false, // tooltips
                        false // urls
                        );
                setCustomBarColors(chart, def);
                
            } else {
                     
                // Unlike the other chart types, the flat bar chart is created with tooltips
                // enabled.
                chart = com.lantato.tvc.jfree.chart.ChartFactory.createBarChart(def.getTitle(), // chart title
                        xAxisTitle, // domain axis label
                        yAxisTitle, // range axis label
                        dataset, // data
                        PlotOrientation.VERTICAL, // orientation
                        def.isShowLegend(), // include legend
                        true, // tooltips
                        false // urls
                        );
                setCustomBarColors(chart, def);
               
            }
        } else if (type == ChartType.STACKED_BAR) {
            // Stacked bars, areas and stacked areas always chart occurrence counts, whatever the
            // count-occurrences flag says.
            CategoryDataset dataset = createDistributionCategoryDataset(table, def, inputs);
            if (def.isRender3D()) {
                chart = com.lantato.tvc.jfree.chart.ChartFactory.createStackedBarChart3D(def.getTitle(), xAxisTitle, yAxisTitle, dataset, PlotOrientation.VERTICAL, def
                        .isShowLegend(), false, false);
           
                setCustomBarColors(chart, def);
            } else {
                chart = com.lantato.tvc.jfree.chart.ChartFactory.createStackedBarChart(def.getTitle(), xAxisTitle, yAxisTitle, dataset, PlotOrientation.VERTICAL, def
                        .isShowLegend(), false, false);
            
                setCustomBarColors(chart, def);
            }
        } else if (type == ChartType.AREA) {
            CategoryDataset dataset = createDistributionCategoryDataset(table, def, inputs);
            chart = com.lantato.tvc.jfree.chart.ChartFactory.createAreaChart(def.getTitle(), xAxisTitle, yAxisTitle, dataset, PlotOrientation.VERTICAL, def.isShowLegend(),
                    false, false);
            setCustomBarColors(chart, def);
        } else if (type == ChartType.STACKED_AREA) {
            CategoryDataset dataset = createDistributionCategoryDataset(table, def, inputs);
            chart = com.lantato.tvc.jfree.chart.ChartFactory.createStackedAreaChart(def.getTitle(), xAxisTitle, yAxisTitle, dataset, PlotOrientation.VERTICAL, def
                    .isShowLegend(), false, false);
            setCustomBarColors(chart, def);
        } 
        else if (type == ChartType.MULTIPLE_PIE) {
            // TableOrder.BY_COLUMN makes one pie per dataset column, with the rows as slices. This
            // is why setCustomMulitplePieColors assigns colors by row key.
            CategoryDataset dataset = createDistributionCategoryDataset(table, def, inputs);
            if (def.isRender3D()) {
                chart = com.lantato.tvc.jfree.chart.ChartFactory.createMultiplePieChart3D(def.getTitle(), dataset, TableOrder.BY_COLUMN, def.isShowLegend(), false, false);
            } else {
                chart = com.lantato.tvc.jfree.chart.ChartFactory.createMultiplePieChart(def.getTitle(), dataset, TableOrder.BY_COLUMN, def.isShowLegend(), false, false);
            }
            setCustomMulitplePieColors(chart, def);
        }
        
        // Fonts are applied after the type-specific setup, so all chart types share the title and
        // legend fonts of the look and feel.
        TextTitle title = chart.getTitle();
        if (title != null) {
            title.setFont(lf.getTitleFont());
        }
        LegendTitle legend = chart.getLegend();
        if (legend != null) {
            legend.setItemFont(lf.getLegendFont());
        }

        // tweak axises
        Plot plot = chart.getPlot();
        // Every axis of a category or XY plot gets the same label and tick fonts. Pie plots have
        // no axes and are left alone here.
        if (plot instanceof CategoryPlot) {
            CategoryPlot cp = (CategoryPlot) plot;
            for (int i = 0; i < cp.getRangeAxisCount(); i++) {
                ValueAxis axis = cp.getRangeAxis(i);
                axis.setLabelFont(lf.getAxisLabelFont());
                axis.setTickLabelFont(lf.getAxisTickFont());
            }
            for (int i = 0; i < cp.getDomainAxisCount(); i++) {
                CategoryAxis axis = cp.getDomainAxis(i);
                axis.setLabelFont(lf.getAxisLabelFont());
                axis.setTickLabelFont(lf.getAxisTickFont());
            }
        } else if (plot instanceof XYPlot) {
            XYPlot xy = (XYPlot) plot;
            for (int i = 0; i < xy.getRangeAxisCount(); i++) {
                ValueAxis axis = xy.getRangeAxis(i);
                axis.setLabelFont(lf.getAxisLabelFont());
                axis.setTickLabelFont(lf.getAxisTickFont());
            }
            for (int i = 0; i < xy.getDomainAxisCount(); i++) {
                ValueAxis axis = xy.getDomainAxis(i);
                axis.setLabelFont(lf.getAxisLabelFont());
                axis.setTickLabelFont(lf.getAxisTickFont());
            }
        }

        return chart;
    }

    /**
     * Will create the tree as requested, and then massage it into a PieDataset. See JavaDoc comment on
     * {@link Tree} for further details.
     * <p>
     * Null and missing data will be filtered out
     */
    private static PieDataset createDistributionPieDataset(TableBean<? extends TableData> table, ChartDef def, DataInput[] inputs) throws ProduceException {
        Tree tree = createDistributionDataTree(table, def, inputs);
        return tree.toPieDataset(def.getNullKey(), def.getOtherKey());
    }

    /**
     * Will create the tree as requested, and then massage it into a CategoryDataset. See JavaDoc comment on
     * {@link Tree} for further details.
     * <p>
     * Null and missing data will be filtered out
     */
    private static CategoryDataset createDistributionCategoryDataset(TableBean<? extends TableData> table, ChartDef def, DataInput[] inputs) throws ProduceException {
        Tree tree = createDistributionDataTree(table, def, inputs);
        return tree.toCategoryDataset(def.getNullKey(), def.getOtherKey());
    }

    /**
     * Will create a tree of what values, and how often, that each input combination occurs in the TVC data source.
     * <p>
     * Null and missing data will be inserted as using the respective nullKey value in {@link Tree}
     * 
     */
    private static Tree createDistributionDataTree(TableBean<? extends TableData> table, ChartDef def, DataInput[] inputs) throws ProduceException {
        // With the ALL selector, the table is first validated once with a filter that marks the
        // input columns as in use and accepts every row. Other selectors read the rows as they
        // are.
        RowSelector rowSelector = def.getRowSelector();
        if (rowSelector == RowSelector.ALL) {
            try {
                ensureDataIsRetreived(table, def);
            } catch (TVCException e) {
                // The error is logged and rethrown wrapped, so callers only ever see a
                // ProduceException.
                logger.error(e, e);
                if(logger.isDebugEnabled())
                    logger.debug("data not retrieved ok");
                throw new ProduceException(e);
            }
        }
        
        Tree tree = new Tree();
        Comparable<Value> undefined = def.getNullKey();
        // Each row walks down the tree, one level per input, and adds one to the deepest node it
        // reaches. With inputs Country and Status and the null key "n/a", the row (SE, missing)
        // counts under SE and then n/a.
        Iterator<? extends TableData> dataItr = rowSelector.getTableData(table);
        while (dataItr.hasNext()) {
            TableData data = dataItr.next();

            if (data instanceof GroupNode) {
                continue;
            }
            
            Comparable<Value> c = inputs[0].getValue(data);
            if (c == null) {
                c = undefined;
            }
            if (c == null) {
                // no null key defined: skip the row
                continue;
            }

            Tree.Node node = tree.get(c);
            // For deeper inputs, a missing value with no null key stops the walk, and the row is
            // still counted at the level already reached. For example, (SE, missing) with no null
            // key is counted on the SE node itself.
            for (int i = 1; i < inputs.length; i++) {
                c = inputs[i].getValue(data);
                if (c == null) {
                    c = undefined;
                }
                if (c == null) {
                    break;
                }
                node = node.get(c);
            }
            // Each accepted row adds exactly one to one node.
            node.incr();
        }
        
        return tree;
    }

    private static void setCustomPieColors(PiePlot plot, ChartDef def) {
        // The no-data message is shown when the dataset has no items.
        plot.setNoDataMessage("NO DATA!");
        int slices = plot.getDataset().getItemCount();

        // set pie section color
        for (int i = 0; i < slices; i++) {
            // Colors are keyed by slice key, with slice i getting step i of the slice count. For
            // example, 4 slices get steps 0, 1, 2 and 3 of 4.
            plot.setSectionPaint(plot.getDataset().getKey(i), getCustomColor(i, slices, def));
        }
    }

    private static void setCustomBarColors(JFreeChart chart, ChartDef def) {
        CategoryPlot plot = (CategoryPlot) chart.getPlot();
        plot.setNoDataMessage("NO DATA!");
        // The drawing supplier spreads its colors over the series count. With no series, the
        // column count is used for the spread instead.
        int legendColorCount = plot.getDataset().getRowCount();
        if (legendColorCount == 0) {
            legendColorCount = plot.getDataset().getColumnCount();
        }

        plot.setDrawingSupplier(createCustomDrawingSupplier(legendColorCount, def));
    }

    private static void setCustomMulitplePieColors(JFreeChart chart, ChartDef def) {
        MultiplePiePlot plot = (MultiplePiePlot) chart.getPlot();
        plot.setNoDataMessage("NO DATA!");
        CategoryDataset ds = plot.getDataset();
        // Slices of the template pie correspond to dataset rows because of the BY_COLUMN
        // extraction, so each row key gets one color. The template pie is then styled like a
        // single pie.
        int sliceColorCount = ds.getRowCount();

        // set pie section color
        PiePlot piePlot = (PiePlot) plot.getPieChart().getPlot();

        for (int i = 0; i < sliceColorCount; i++) {
            piePlot.setSectionPaint(ds.getRowKey(i), getCustomColor(i, sliceColorCount, def));
        }
        
        setCustomPieLabelStyle(piePlot);
        piePlot.setBackgroundPaint(Color.white);
    }
    
    private static void setCustomPieLabelStyle(PiePlot plot) {
        ChartLookAndFeel lf = ChartLookAndFeel.getInstance();
        plot.setLabelFont(lf.getLabelFont());
        plot.setLabelBackgroundPaint(lf.getLabelBackgroundPaint());
        plot.setLabelOutlinePaint(lf.getLabelOutlinePaint());
        plot.setLabelLinkPaint(lf.getLabelLinkPaint());
    }
    
    private static void setCustomPieTitleStyle(JFreeChart chart) {
        TextTitle tt = chart.getTitle();
        TextTitle title = new TextTitle(tt != null ? tt.getText() : "");
        ChartLookAndFeel lf = ChartLookAndFeel.getInstance();
        title.setFont(lf.getPieTitleFont());
        title.setPaint(lf.getPieTitlePaint());
    }
    
    /**
     * Gives ring labels the same font, background, outline and link paints that
     * setCustomPieLabelStyle gives pie labels.
     */
    private static void setCustomRingStyle(JFreeChart chart) {
        ChartLookAndFeel lf = ChartLookAndFeel.getInstance();	
        RingPlot plot = (RingPlot)chart.getPlot();
        plot.setLabelFont(lf.getLabelFont());
        plot.setLabelBackgroundPaint(lf.getLabelBackgroundPaint());
        plot.setLabelOutlinePaint(lf.getLabelOutlinePaint());
        plot.setLabelLinkPaint(lf.getLabelLinkPaint());
    }
    
    private static void setCustomTimeLineColors(XYPlot plot, ChartDef def) {
        // The argument is evaluated before the renderer is replaced, so the color spread is the
        // number of legend items reported by the current renderer. The new renderer then colors
        // each series by its index.
        plot.setRenderer(0, createCustomXYItemRenderer(plot.getLegendItems().getItemCount(), def));
    }

    /**
     * Replaces the title with the old title text, a line break, and "Size: " followed by the title
     * of the size column. For example, "Sales" becomes "Sales\nSize: Revenue", so readers know
     * what the bubble size shows.
     */
    private static void setCustomBubbleLabelStyle(JFreeChart chart, String sizeColumnName) {
        TextTitle oldTitle = chart.getTitle();
        StringBuilder s = new StringBuilder();
        if (oldTitle != null) {
            s.append(oldTitle.getText()).append("\n");
        }
        s.append("Size: ").append(sizeColumnName);
        TextTitle title = new TextTitle(s.toString());
        ChartLookAndFeel lf = ChartLookAndFeel.getInstance();
        title.setFont(lf.getBubbleTitleFont());
        title.setPaint(lf.getBubbleTitlePaint());
        chart.setTitle(title);
    }

    /**
     * Fill and outline requests share one counter, so each call of either kind gets the next color
     * step. The counter is incremented before use, so the first color handed out is step 1 of
     * noOfBars rather than step 0. It can exceed noOfBars, which getCustomColor caps at 255 per
     * component.
     */
    private static DrawingSupplier createCustomDrawingSupplier(final int noOfBars, final ChartDef def) {
        return new DefaultDrawingSupplier() {
            private static final long serialVersionUID = 1L;

            private int currentColorIdx = 0;

            @Override
            public Paint getNextPaint() {
                return getNextColor();
            }

            @Override
            public Paint getNextOutlinePaint() {
                return getNextColor();
            }

            private Color getNextColor() {
                // each category bar should have different color
                currentColorIdx++;
                return getCustomColor(currentColorIdx, noOfBars, def);
            }
        };
    }
    
    /**
     * Builds one TimeSeries per name, with one point per day. Input 0 is the date. In count mode
     * input 1 is the series name and each row adds 1. Otherwise input 1 is the value added and
     * input 2, when present, is the name. Without a name input, all points go into one series
     * keyed by the empty string.
     */
    private static XYDataset createTimeSeriesDataset(TableBean<? extends TableData> table, ChartDef def) throws ProduceException {
        Date valX = null; // Timeseries year/day/month
        // Stays 1.0 in count mode, because input 1 never sets it there, so each accepted row
        // counts once.
        double valY = 1.0;
        String valZ = ""; // Timeseries name

        TimeSeriesCollection tsc = new TimeSeriesCollection(); // contains timeseries
        DataInput inputs[] = def.getDataInputs();
        RowSelector rowSelector = def.getRowSelector();
        Iterator<? extends TableData> dataItr = rowSelector.getTableData(table);
        while (dataItr.hasNext()) {
            TableData data = dataItr.next();

            if (data instanceof GroupNode) {
                continue;
            }
            
            boolean isRowOk = true;

            // The check runs per row, so with no rows an empty collection is returned instead of
            // an exception.
            if (inputs.length < 1) {
                throw new ProduceException("Invalid no of inputs to a Timeline chart: " + inputs.length);    
            }
            
            // Any null input rejects the row, including inputs beyond the three that are read.
            for (int i = 0; i < inputs.length; i++) {
                Value val = inputs[i].getValue(data);
                if (val != null) {
                    switch (i) {
                    case 0: // X axis
                        valX = val.getDate();
                        break;
                    case 1: // Y axis
                        if (def.isCountOccurrences()) {
                            valZ = val.getText();
                        } else {
                            valY = val.getNumber();
                        }
                        break;
                    case 2: // name
                        if (!def.isCountOccurrences()) {
                            valZ = val.getText();
                        }
                        break;
                    }
                } else {
                    isRowOk = false;
                }
            }

            // Rows with a date outside the accepted year range, or with a NaN value, are dropped.
            if (isRowOk) {
                if (isOkDate(valX)) {
                    if (!Double.isNaN(valY)) {
                        TimeSeries ts = tsc.getSeries(valZ); // get time series
                        if (ts == null) {
                            ts = new TimeSeries(valZ);
                            tsc.addSeries(ts); // if not exists the create timeseries
                        }
                        Day day = new Day(valX);
                        double newItemValue = valY; 
                        // values on the same day are summed up
                        TimeSeriesDataItem prevItem = ts.getDataItem(day);
                        // If the day already has a value, the new one is added to it. For example,
                        // two rows on the same day with values 3 and 4 give 7, and in count mode
                        // two rows give 2.
                        if (prevItem != null ) { 
                            newItemValue += prevItem.getValue().doubleValue();
                        }
                        if(logger.isDebugEnabled()) {
                            String prevItemText;
                            if (prevItem == null ) { 
                                prevItemText = "null";
                            } else {
                                prevItemText = Double.toString(prevItem.getValue().doubleValue());
                            }
                            logger.debug("Setting time pt: (" + day.getYear() + "-" + day.getMonth() + "-" + day.getDayOfMonth() + ", " + newItemValue  + ")  [prev item value: " + prevItemText + "]");
                        }
                        // addOrUpdate replaces the day's value with the running sum computed
                        // above.
                        ts.addOrUpdate(day, newItemValue);
                    }
                }
            }
        }
        return (tsc);
    }
    
    /**
     * Sanity check if date has a reasonable value.
     * 
     * Dates deep back in time or far into the future may cause performance 
     * problems. 
     * 
     * Features creating time series are sensitive to this, e.g. 
     * {@link TimeSeries#addOrUpdate(RegularTimePeriod, double)} and it is not
     * doable to be constantly checking the X-axis bounds for all such time
     * series.
     * 
     * The bounds below are more than wide enough to cover any reasonable 
     * scenario.
     * 
     * @param date The date to check for sanity
     * @return True if date has "reasonable" values for year
     * 
     */
    private static boolean isOkDate(Date date) {
        // Uses the default time zone and calendar. Both year bounds are exclusive, so the years
        // 1900 and 9999 are rejected.
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int y = c.get(Calendar.YEAR);
        return (1900 < y && y <  9999);        
    }

    
    
    
    /**
     * Builds a single-series category dataset with the series key "". The text of input 0 is the
     * category and the number from input 1 is the bar height. A later row with the same category
     * text replaces the earlier value instead of adding to it.
     */
    private static CategoryDataset createDatasetForXYCharts(TableBean<? extends TableData> table, ChartDef def) throws ProduceException {
        double valY = 0;
        String valX = "";
        DefaultCategoryDataset ds = new DefaultCategoryDataset();
        DataInput inputs[] = def.getDataInputs();
        RowSelector rowSelector = def.getRowSelector();
        Iterator<? extends TableData> dataItr = rowSelector.getTableData(table);
        while (dataItr.hasNext()) {
            TableData data = dataItr.next();

            if (data instanceof GroupNode) {
                continue;
            }
            
            boolean isRowOk = true;

            // At least two inputs are required. As in the timeline, the check only runs once a row
            // has been read.
            if (inputs.length < 2) {
                throw new ProduceException("Invalid no of inputs to an XY Bar chart: " + inputs.length);    
            }
            
            for (int i = 0; i < inputs.length; i++) {
                Value val = inputs[i].getValue(data);
                if (val != null) {
                    switch (i) {
                    case 0: // X axis
                        valX = val.getText();
                        break;
                    case 1: // Y axis
                        valY = val.getNumber();
                        break;
                    }
                } else {
                    isRowOk = false;
                }
            }

            if (isRowOk) 
                if (!Double.isNaN(valY))
                    ds.setValue(valY, "", valX);
        }
        return ds;
    }
    
    /**
     * Builds the bubble plot, a zero marker on the X axis and a chart with a legend, then puts the
     * name of the size column into the title. Any other exception is wrapped in a ProduceException
     * that keeps its message, while a ProduceException passes through unchanged.
     */
    private static JFreeChart createBubbleChart(TableBean<? extends TableData> table, ChartDef def) throws ProduceException {
        
        JFreeChart chart = null;
        try {
            XYPlot plot = createBubblePlot(table, def);
            
            plot.setDomainGridlinesVisible(false);
            plot.setRangeGridlinesVisible(false);
            
            // The marker draws a vertical line at X = 0 on the domain axis.
            Marker marker = new ValueMarker(0.0d); 
            marker.setLabelOffset(new RectangleInsets(-10.0, -10.0, 5.0, 5.0));
            plot.addDomainMarker(marker);
            
            chart = new JFreeChart(def.getTitle(), JFreeChart.DEFAULT_TITLE_FONT, plot, true);
            // Input 2 is the bubble size. createBubblePlot only returns when at least four inputs
            // exist, so this index is present.
            String sizeColumnName = def.getDataInputs()[2].getTitle();
            setCustomBubbleLabelStyle(chart, sizeColumnName);
            tweakBubblePlot(plot, def);
            LegendTitle legend = chart.getLegend();
            if (legend != null) {
                legend.setPosition(RectangleEdge.RIGHT);
            }
            return chart;
        } catch (ProduceException p) {
            throw p;
        } catch (Exception e) {
            throw new ProduceException(e.getMessage(),e);
        }
    }

    
    
    /**
     * Creates the bubble plot.
     * 
     * Each series name gets its own matrix series, dataset and renderer in one plot; 
     * x, y and bubble size are scaled against the axis maximum values.
     */
    private static XYPlot createBubblePlot(TableBean<? extends TableData> table, ChartDef def) throws ProduceException {
        // Scaled X and Y are integers because they index cells of a 100 x 100 MatrixSeries. The
        // scaled size stays fractional.
        int valY = 0; 
        int valX = 0;
        double rawX = 0; 
        double rawY = 0; 
        double valSize = 0; 
        double rawSize = 0;

        List<MatrixSeries> seriesList = new ArrayList<MatrixSeries>(); 
        
        // The rounded maxima come from a separate first pass over the rows, before any value is
        // scaled.
        double[] axisMax = getAxisMaxValuesForBubbleChart(table, def);
        
        DataInput inputs[] = def.getDataInputs(); 
        RowSelector rowSelector = def.getRowSelector();
        Iterator<? extends TableData> dataItr = rowSelector.getTableData(table);
        List<BubbleLabelData> bubbleLabelsData = new ArrayList<BubbleLabelData>();
        
        while (dataItr.hasNext()) {
            TableData data = dataItr.next();
            if (data instanceof GroupNode) {
                continue;
            }
            boolean isRowOk = true;
            
            // need 4 inputs: x axis, y axis, size and series name
            if (inputs.length < 4) {
                throw new ProduceException("Invalid no of inputs to a Bubble chart: " + inputs.length);    
            }
            for (int i = 0; i < inputs.length; i++) { 
                Value val = inputs[i].getValue(data); 
                if (val != null) { 
                    switch (i) {
                    case 0: // X axis
                        rawX = val.getNumber();
                        // X is scaled onto 0..100. For example, raw 437 with an axis maximum of
                        // 530 gives 437 * 100 / 530 = 82.45, which rounds to 82.
                        valX = Math.round((float)(rawX * BUBBLE_AXIS_MAX / axisMax[0]));
                        break;
                    case 1: // Y axis
                        rawY = val.getNumber();
                        valY = Math.round((float)(rawY * BUBBLE_AXIS_MAX / axisMax[1]));
                        break;
                    case 2: // bubble size
                        rawSize = val.getNumber();
                        // Size is scaled onto 0..20 without rounding. For example, raw 7 with a
                        // size maximum of 8 gives 17.5.
                        valSize = (rawSize * BUBBLE_SIZE_MAX / axisMax[2]);
                        break;
                    }
                } else if (i < 4) {
                    // Only the first four inputs are mandatory. A null label input at index 4, or
                    // any later input, leaves the row usable.
                    isRowOk = false;  
                }
            }
            // A row contributes only if the first four inputs returned a value and the series name
            // has text; a missing label leaves the bubble unlabelled. The scaled values carry over
            // between rows, but are only used when all of them were set in the current row.
            if (isRowOk) {
                Value val = inputs[3].getValue(data);
                if (val != null && val.getText() != null) {
                    String currentSeriesName = val.getText(); 
                    // Series are matched by their name text. The label list gets one entry per
                    // accepted row, whether or not the row has a label.
                    updateSeries(seriesList,  currentSeriesName, valX, valY, valSize);
                    
                    String labelText = null;
                    if (inputs.length >= 5) {
                        val = inputs[4].getValue(data);
                        if (val != null && val.getText() != null) {
                            labelText = val.getText();
                        }
                    }
                    
                    bubbleLabelsData.add(new BubbleLabelData(valX, valY, labelText));
                
                }
            }
        }
        
        // Zero series means that no row had all four values and a series name, which is reported
        // as an error.
        int currIdx = 0; 
        int maxIdx = seriesList.size(); 
        if (maxIdx == 0) {
            throw new ProduceException("Unable to generate the bubble chart. Please re-validate your input");    
        }
        XYPlot plot = null;
        MatrixSeries series;
        XYBubbleRenderer renderer;
        int labelWidth = 0;
        int maxLabelWidth = 0;
        
        // Note: a single plot is used, but several datasets and renderers for each series or element in the legend.
        while (currIdx < maxIdx) {
            // Each series gets its own renderer with color step currIdx of maxIdx, so every bubble
            // of one series shares one color.
            renderer = createCustomBubbleRenderer(currIdx, maxIdx, def);
            if (plot == null) {
                // The first series creates the plot together with both axes. The axes are given
                // the rounded raw maxima for their tick labels, while the data itself lies on the
                // 0..100 scale.
                XYDataset dataset = new MatrixSeriesCollection(seriesList.get(currIdx)); 
                String xAxisTitle = def.getDataInputs()[0].getTitle();
                String yAxisTitle = def.getDataInputs()[1].getTitle();
                
                plot = new XYPlot(dataset, createAxis(Axis.X_AXIS, xAxisTitle, (int)axisMax[0]), createAxis(Axis.Y_AXIS, yAxisTitle, (int)axisMax[1]), renderer);
                labelWidth = getLegendLabelWidth(dataset);
                maxLabelWidth = labelWidth > maxLabelWidth ? labelWidth : maxLabelWidth;
            } else {
                series = seriesList.get(currIdx);
                XYDataset dataset = new MatrixSeriesCollection(series);
                // Later series are added as further datasets at the same index as their renderer,
                // so dataset i is drawn by renderer i.
                plot.setDataset ( currIdx, dataset );
                plot.setRenderer( currIdx, renderer ); 
                labelWidth = getLegendLabelWidth(dataset);
                maxLabelWidth = labelWidth > maxLabelWidth ? labelWidth : maxLabelWidth;
            }
            ++currIdx;
        }

        // add label and resize the plot
        plot.setDatasetRenderingOrder(DatasetRenderingOrder.FORWARD);
        
        // Labels are added as text annotations at the scaled position of each bubble.
        showBubbleLabels(bubbleLabelsData, plot);
        
        // increase size of chart to include bubble legend
        def.setSize(new Dimension(((int)def.getSize().getWidth()) + maxLabelWidth + LEGEND_FRAME_WIDTH, (int)def.getSize().getHeight()));

        // By this point the definition's width has grown by the widest legend label plus
        // LEGEND_FRAME_WIDTH, for example 600 + 85 + 20 = 705 pixels. Each build of the same
        // definition adds this again. create and createSVG read the size only after this has
        // happened.
        return plot;
  
    }
    
    /**
     * Rows without label text are skipped. Each label is anchored by its bottom-left corner at the
     * bubble's center, so the text extends up and to the right of it.
     */
    private static void showBubbleLabels(List<BubbleLabelData> bubbleLabelsData, XYPlot plot) {
        ChartLookAndFeel lf = ChartLookAndFeel.getInstance();
        for (BubbleLabelData labelData : bubbleLabelsData) {
            if (labelData.label != null) {
                XYTextAnnotation annotation = new XYTextAnnotation(labelData.label, labelData.x , labelData.y);
                annotation.setFont(lf.getBubbleLabelFont());
                annotation.setTextAnchor(TextAnchor.BOTTOM_LEFT);
                plot.addAnnotation(annotation);
            }
        }
    }
    
    /**
     * Holds the position in scaled plot units and the optional label text of one accepted bubble
     * row.
     */
    private static class BubbleLabelData {

        private final int x;
        private final int y;
        private final String label;
        
        private BubbleLabelData(int x, int y, String label) {
            this.x = x;
            this.y = y;
            this.label = label;
        }
    }
    
    // Returns the width (in pixels) of the legend label of the first series in the dataset
    private static int getLegendLabelWidth(XYDataset ds) {
        // The default format of StandardXYSeriesLabelGenerator yields the series key for series 0.
        // That series is the only one in each per-name dataset, so the label is the series name.
        StandardXYSeriesLabelGenerator gen = new StandardXYSeriesLabelGenerator();
        String l = gen.generateLabel(ds,0);
    
        Font font = ChartLookAndFeel.getInstance().getBubbleLabelFont();
        // The label is measured with the bubble label font and a render context with no transform,
        // no antialiasing and no fractional metrics, then rounded to whole pixels.
        Rectangle2D bounds = font.getStringBounds(l, new FontRenderContext(null,false,false));
        
        int labelWidth = Math.round((float)bounds.getWidth()); 
        return labelWidth;
    }
    
    // Looks for existing series in seriesList, and updates it with the specified data (x, y and bubble size),
    // or creates a new one if the series name is not already tied to another existing series.
    private static void updateSeries(List<MatrixSeries> seriesList, String currentSeriesName, int valX, int valY, double valSize) {
        // Linear search by name. A matching series gets its cell (row = scaled Y, column = scaled
        // X) set to the size, so a second bubble in the same cell of the same series replaces the
        // first.
        boolean foundSeries = false;
        for (int i=0; i<seriesList.size(); i++) {
            MatrixSeries series = seriesList.get(i);
            String existingSeriesName = (String) series.getKey();
            if (currentSeriesName.equals(existingSeriesName)) {
                series.update(valY, valX, valSize);
                foundSeries = true;
            }
        }
        
        if (!foundSeries) {
            // New series are 100 x 100 matrices, with one cell per scaled unit on each axis.
            MatrixSeries series = new MatrixSeries(currentSeriesName, 100, 100);
            series.update(valY, valX, valSize);  // Values in inverse order (row, column)
            seriesList.add(series);
        }
    }
    
    // Returns the rounded up maximum values for the x axis, y axis and bubble size
    private static double[] getAxisMaxValuesForBubbleChart(TableBean<? extends TableData> table, ChartDef def) throws ProduceException {

        int dimensions = 3; // Three relevant dimensions, i.e. X, Y and Size.
        double[] axisMaxValues = getAxisMaxValues(table, def, dimensions);

        // Bubble plot shifts 1/5 of total size into assumed plot to the right and top, respectively. 
        axisMaxValues[0] += axisMaxValues[0] * BUBBLE_SIZE_MAX / BUBBLE_AXIS_MAX;
        // For example, a raw X maximum of 437 becomes 437 + 437 * 20 / 100 = 524.4. The size
        // maximum gets no headroom.
        axisMaxValues[1] += axisMaxValues[1] * BUBBLE_SIZE_MAX / BUBBLE_AXIS_MAX;

        // adjust each value to nearest higher value
        for (int i=0;i<dimensions;i++) {
            // Keeps the two leading digits, adds one and restores the magnitude. 524.4 rounds to
            // 524, "52" + 1 = 53, and times 10^1 gives 530. A maximum of 7 becomes 8, and 0
            // becomes 1, so later divisions by these maxima never divide by zero.
            String iMax = Integer.toString(Math.round((float)axisMaxValues[i]));
            int significantValue = Integer.parseInt(iMax.substring(0, Math.min(2, iMax.length())));
            axisMaxValues[i] = (significantValue+1) * Math.pow(10, Math.max(iMax.length()-2, 0));
        }
        return axisMaxValues;
    }

    /**
     * Return maximum values for axes in plot.
     *
     * @param table Table with data to examine
     * @param def Chart definition
     * @param dimensions Number of dimensions to calculate values for.
     * @return Maximum values for X axes and Y-axis and relevant size "axis" 
     */
    private static double[] getAxisMaxValues(TableBean<? extends TableData> table, ChartDef def, int dimensions) throws ProduceException {
        // The maxima start at 0, so negative values never lower them, and an input with no values
        // gives 0.
        double[] axisMaxValues = new double[dimensions];

        DataInput inputs[] = def.getDataInputs(); 
        RowSelector rowSelector = def.getRowSelector();
        Iterator<? extends TableData> dataItr = rowSelector.getTableData(table);
        while (dataItr.hasNext()) {
            TableData data = dataItr.next();
            if (data instanceof GroupNode) {
                continue;
            }
            
            // Nothing is collected unless at least four bubble inputs are defined. Null values are
            // skipped one by one and do not discard the other values of the row.
            if (inputs.length >= 4) {
                for (int i = 0; i < inputs.length; i++) { 
                    Value val = inputs[i].getValue(data); 
                    if (val != null) { 
                        switch (i) {
                        case 0: // X axis
                        case 1: // Y axis
                        case 2: // Bubble size
                            axisMaxValues[i] = Math.max(axisMaxValues[i], val.getNumber());
                            break;
                        }
                    }
                }
            }
        }
        return axisMaxValues;
    }
    
    // create named x-y number axis
    private static NumberAxis createAxis(Axis axis, String name, int axisMaxValue) throws ProduceException {
        
        // Zero lower and upper margins add no padding around the data range. Tick marks are
        // hidden, so only the custom labels show.
        NumberAxis numberAxis = new NumberAxis(name);
        ChartLookAndFeel lf = ChartLookAndFeel.getInstance();
        numberAxis.setLabelFont(lf.getNumberAxisLabelFont());
        numberAxis.setTickMarksVisible(false);
        numberAxis.setLowerMargin(0);
        numberAxis.setUpperMargin(0);
        
        numberAxis.setTickLabelFont(lf.getNumberAxisTickLabelFont());
        switch (axis) {
            case X_AXIS:
	            // Both axes use a tick source built from the rounded raw maximum, whose labels
	            // convert scaled positions back to raw values.
	            numberAxis.setStandardTickUnits(createCustomTickMarksClass(axisMaxValue));
	            numberAxis.setVerticalTickLabels(false);
            break;
            case Y_AXIS:
            	numberAxis.setStandardTickUnits(createCustomTickMarksClass(axisMaxValue));  
                numberAxis.setTickLabelInsets(new RectangleInsets(0.0, 0.0, 5.0, 5.0));
                break;
            default:
                throw new ProduceException("Invalid type of axis: '"+axis+"'");    
        }
        
        return numberAxis;
    }
    
    /**
     * Fixes the tick spacing at one scaled unit. The unit's label formatter then decides which
     * ticks show text, using the interval that getTickInterval derives from the raw axis maximum.
     */
    private static TickUnitSource createCustomTickMarksClass(long axisMaxValue)
    {
        double tickUnitValue = 1.0D; 
        long tickInterval = getTickInterval(axisMaxValue);
        final TickUnit tickUnit = createCustomTickUnit(tickUnitValue,axisMaxValue, tickInterval);
       
        return new TickUnitSource() {            
            public TickUnit getCeilingTickUnit(TickUnit o) {
                return tickUnit;
            }
            public TickUnit getCeilingTickUnit(double v) {
                return tickUnit;
            }
            public TickUnit getLargerTickUnit(TickUnit arg0) {
                return tickUnit;
            }
        };
    
    }
    
    /**
     * Picks a round tick step from the leading digit and the digit count n of the maximum. A
     * leading 5 to 9 gives 10^(n-1), 2 to 4 gives 5 * 10^(n-2), 1 gives 2 * 10^(n-2), and values
     * below 5 use 1. For example, 530 gives 100, 105 gives 20, 30 gives 5 and 8 gives 1.
     */
    private static int getTickInterval(long axisMax){
        int interval = 0;
        if(axisMax < 5)
            interval = 1;  
        else {                              
            String axisMaxText = Long.toString(axisMax);
            int mostSignificantValue = Integer.parseInt(axisMaxText.substring(0,1));
            
            int stepMagnitude;
            int powerCoefficient ;
            
            if(mostSignificantValue >= 5){
                stepMagnitude = 1;
                powerCoefficient = -1;
            } else if(mostSignificantValue >=2){
                stepMagnitude = 5; 
                powerCoefficient = -2;
            } else { // i.e. mostSignificantValue == 1
                stepMagnitude = 2; 
                powerCoefficient = -2;
            }
            
            int magnitude = axisMaxText.length(); // 105 => magnitude = 3;
            interval = (int) (stepMagnitude * (Math.pow(10, Math.max(0, (magnitude+powerCoefficient)))));
        }
        
        return interval;
    }

    private static NumberTickUnit createCustomTickUnit(final double size, double axisMax, final double tickInterval) {
        // Ticks fall on every scaled unit, and firstTickMarkIdx is the number of scaled units that
        // one raw tick interval spans. With an axis maximum of 530 and an interval of 100 it is
        // round(100 / 530 * 100) = 19. Scaled 19 is then labelled round(100 * 19 / 19) = "100", 38
        // gives "200", 0 gives "0" and all other ticks are blank.
        final long firstTickMarkIdx = Math.round(tickInterval /axisMax * BUBBLE_AXIS_MAX);
        
        return new NumberTickUnit(size) {
            private static final long serialVersionUID = 1L;
            
            @Override
            public String valueToString(double value) {
                String tickMarkText; 
                // bubble charts use only unique custom units, i.e. one formatter for all, 
                // so initialize to "" and format next to value
                if ( Math.round(value) % firstTickMarkIdx == 0) {
                    long tickMarkValue =  Math.round(tickInterval * (value / firstTickMarkIdx));  
                    tickMarkText = Long.toString(tickMarkValue);
                } else {
                    tickMarkText = "";    
                }
                tickMarkText = formatNumberString(tickMarkText); // format to 000 000 000
                return tickMarkText;  
            }
            
        };
    } 
    // formatNumberString("0") --> "0"	
    // formatNumberString("100") --> "100"
    // formatNumberString("1000") --> "1 000"	
    private static String formatNumberString(String s) {
        String formattedString;

        // Inserts a space before every third character counted from the right. Strings of three or
        // fewer characters are returned unchanged.
        int len = s.length();
        if (len > 3) {
            // The grouped string needs len + ceil(len / 3) - 1 characters. "1000" needs 4 + 2 - 1
            // = 5, and "1234567" needs 7 + 3 - 1 = 9.
            int newLen = len + ((int) Math.ceil((new Double((double) len) / 3.0))) - 1;
            char[] formatted = new char[newLen];
            char[] chars = s.toCharArray();

            int i = len-1;
            int j = newLen-1;
            while (i >= 0) {
                formatted[j] = chars[i];
                i--;
                j--;
                // After each copy, len - 1 - i is the number of characters already copied. A space
                // is written when that count is a multiple of three and characters remain. For
                // "1000" this happens after the third zero, which gives '1', ' ', '0', '0', '0'.
                if (i >= 0 && j > 0 && ((len - 1 - i) % 3 == 0)) {
                    formatted[j] = ' ';
                    j--;    
                }
            }

            formattedString = new String(formatted);
        } else {
            formattedString = s;    
        }
        
        return formattedString;
    }
    
    /**
     * Every paint lookup (item, outline, label and base) returns the same color, step currentIdx
     * of maxIdx, so the whole series and its legend swatch share it.
     */
    private static XYBubbleRenderer createCustomBubbleRenderer(final int currentIdx, final int maxIdx, final ChartDef def) {
        return new XYBubbleRenderer() {
            private static final long serialVersionUID = 1L;
            
            @Override
            public Paint getItemPaint(int row, int column) {
                return customPaint();
            }
            
            @Override
            public Paint getItemOutlinePaint(int row, int column) {
                return customPaint();
            }
            
            @Override
            public Paint getItemLabelPaint() {
                return customPaint();
            }
            
            @Override
            public Paint getBasePaint() {
                return customPaint();
            }
            
            @Override
            public Paint getBaseOutlinePaint() {
                return customPaint();
            }
            
            @Override
            public LegendItem getLegendItem(int datasetIndex, int series) {
                // The legend item is rebuilt with the library item's label, description, tooltip,
                // URL, shape and label font, but with the custom series color as its fill.
                LegendItem l = super.getLegendItem(datasetIndex, series);
                LegendItem ret = new LegendItem(l.getLabel(), l.getDescription(), l.getToolTipText(), l.getURLText(), l.getShape(), customPaint());
                ret.setLabelFont(l.getLabelFont());
                
                return ret;
            }
            
            private Paint customPaint() {
                return getCustomColor(currentIdx, maxIdx, def);
            }
        };
        
    }
	

    /**
     * Support routine for XY charts
     * return pre-initialized custom renderer
     */	
    private static XYItemRenderer createCustomXYItemRenderer(final int max, final ChartDef def) {
        // Colors series by index. Series and item lookups use the series (row) index as the color
        // step out of max, while base paints and item outlines always use step 0.
        return new XYLineAndShapeRenderer() {
            private static final long serialVersionUID = 1L;
            
            @Override
            public Paint getBasePaint() {
                return customPaint();
            }

            @Override
            public Paint getBaseItemLabelPaint() {
                return customPaint();
            }

            @Override
            public Paint getBaseOutlinePaint() {
                return customPaint();
            }
            
            @Override
            public Paint getItemPaint(int row, int column) {
                return customPaint(row);
            }
            
            @Override
            public Paint getItemLabelPaint() {
                return customPaint();
            }
            
            @Override
            public Paint getItemLabelPaint(int row, int column) {
                return customPaint(row);
            }
            
            @Override
            public Paint getSeriesPaint(int series) {
                return customPaint(series);
            }
            
            @Override
            public Paint getSeriesItemLabelPaint(int series) {
                return customPaint(series);
            }

            @Override
            public Paint getSeriesOutlinePaint(int series) {
                return customPaint(series);
            }
            
            @Override
            public Paint getItemOutlinePaint(int row, int column) {
                return customPaint();
            }
            
            @Override
            public LegendItem getLegendItem(int datasetIndex, int series) {
                LegendItem l = super.getLegendItem(datasetIndex, series);
                // The legend swatch uses the same per-series color as the line, so legend and data
                // match.
                LegendItem ret = new LegendItem(l.getLabel(), l.getDescription(), l.getToolTipText(), l.getURLText(), l.getShape(), customPaint(series));
                ret.setLabelFont(l.getLabelFont());
                
                return ret;
            }
            
            private Paint customPaint() {
                return getCustomColor(0, max, def);
            }
            
            private Paint customPaint(int colorIndex) {
                return getCustomColor(colorIndex, max, def);
            }
        };
    }
    
    /**
     * May include transparency 
     */
    private static Color getCustomColor(int current, int max, ChartDef def) { 
    	
        Color color;   
  
        // When the definition has a color list, colors cycle through it by index. For example,
        // index 5 with three colors picks the third one, since 5 % 3 = 2. Otherwise a ramp of
        // shades is computed from the base color.
        List<Color> chartColors = def.getChartColors();
	
	   if (chartColors.isEmpty())
		{
	    // no defined colors: create a range based on the base color
        Color baseColor = def.getBaseColor();
       
	    double baseRed = (double) baseColor.getRed();
        double baseGreen = (double) baseColor.getGreen();
        double baseBlue = (double) baseColor.getBlue();
        // The ramp brightens the base color in proportion to current / max, scaling each
        // component's step by its share of the brightest component, so that component reaches 255
        // when current equals max. For example, base (0, 64, 128) gives main 128 and steps 0, 63.5
        // and 127, so current 2 of 4 yields (0, 96, 192). Math.min caps components when current
        // exceeds max, and alpha is always 180.
        double mainColor = Math.max(baseRed, Math.max(baseGreen, baseBlue));
        double step = 255D - mainColor;
        // Pro-rate step sizes(!) in order to adjust for color separation between colors...
        double redStep = step * ((double) baseRed/mainColor);
        double greenStep = step * ((double) baseGreen/mainColor);
        double blueStep = step * ((double) baseBlue/mainColor);
        int red = Math.round((float)(baseRed + (current * redStep / max)));
        int green = Math.round((float)(baseGreen + (current * greenStep / max)));
        int blue = Math.round((float)(baseBlue + (current * blueStep / max)));
        color = new Color(Math.min(red, 255), Math.min(green, 255), Math.min(blue, 255), 180);
        }
	   else 
	   {
	    color = chartColors.get(current % chartColors.size()); 	
	   }    
        
        return color;     
    }
    
    /**
     * Validates the table once with a temporary filter that reports a column as used when any data
     * input uses it, and that accepts every row. The finally block removes the filter even when
     * validation throws, so it never stays attached to the table.
     */
    private static void ensureDataIsRetreived(TableBean<? extends TableData> table, final ChartDef def) throws TVCException {
        VisibleTableDataFilter f = new VisibleTableDataFilter() {
            
            @Override
            public boolean isUsing(TableBean<? extends TableData> table, Column column) {
                DataInput input[] = def.getDataInputs();
                if (input != null) {
                    for (int i = 0; i < input.length; i++) {
                        if (input[i].isUsing(column)) {
                            return true;
                        }
                    }
                }
                return false;
            }
            
            @Override
            public boolean accept(TableData data) {
                return true;
            }
        };
        
        try {
            table.addVisibleTableDataFilter(f);
            table.validate(table.getEnv());
        } finally {
            table.removeVisibleTableDataFilter(f);
        }
        
    }
}
