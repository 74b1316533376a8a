/*
 * Builds a chart, as an image or as SVG, from the chart configuration and user data held by the
 * base class. Both output methods run the same three steps in order: createChartDef copies
 * settings from the config into a ChartDef, createData loads a table bean from the source named by
 * the config's data provider prefix, and prepare binds the def's column names to that table's
 * columns before ChartFactory renders both. The loaders share table(), which either loads a named
 * table and adjusts column visibility or builds a table from expressions. Neither the config nor
 * the user data is null-checked, so both must be set before either output method runs.
 */
package com.lantato.tvc.core.gui.chart;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.chart.ChartDef;
import com.lantato.tvc.core.chart.ChartFactory;
import com.lantato.tvc.core.chart.ChartType;
import com.lantato.tvc.core.chart.ColumnDataInput;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.db.dataset.DataSetFactory;
import com.lantato.tvc.core.db.inquiry.DefaultInquiry;
import com.lantato.tvc.core.db.inquiry.Inquiry;
import com.lantato.tvc.core.db.jpo.JPOName;
import com.lantato.tvc.core.gui.chart.config.ChartConfigDef;
import com.lantato.tvc.core.gui.table.Column;
import com.lantato.tvc.core.gui.table.Table;
import com.lantato.tvc.core.gui.table.TableFactory;
import com.lantato.tvc.core.gui.table.impl.ConfigurableColumn;
import com.lantato.tvc.core.gui.table.impl.ConfigurableTable;
import com.lantato.tvc.core.gui.view.impl.ConfigurableView;
import com.lantato.tvc.core.table.DefaultFlatTableBean;
import com.lantato.tvc.core.table.FlatTableBean;
import com.lantato.tvc.core.table.TableBean;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.cache.Cache;
import com.lantato.tvc.core.util.cache.loader.ObjectInstantiator;
import com.lantato.tvc.log4j.Logger;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Locale;

public class DefaultChartProvider extends ChartProvider {

    /**
     * The field is static, so one cache is shared by all providers; createData looks up the text
     * after "java:" in it, and the loader is an ObjectInstantiator for ChartDataProvider.
     */
    private static final Cache DATA_PROVIDER_CACHE =
            Cache.newNamedCache("chartDataProvider", new ObjectInstantiator(ChartDataProvider.class));

    private static final Logger logger = Logger.getLogger(DefaultChartProvider.class);

    @Override
    public BufferedImage createImage() throws TVCException {

        final ChartDef def = createChartDef();
        final TableBean<?> table = createData();
        // prepare must come after createChartDef, because it reads the column names filled in
        // there, and it needs the loaded table to resolve them.
        prepare(def, table);

        return ChartFactory.create(table, def);
    }

    @Override
    public void createSVGImage(final OutputStream out) throws IOException, TVCException {
        final ChartDef def = createChartDef();
        final TableBean<?> table = createData();
        prepare(def, table);

        ChartFactory.createSVG(out, table, def);
    }

    /**
     * For each non-blank column name in the def, finds the table column of that name and adds it
     * as a data input. A name with no matching column is logged as a warning and skipped, so the
     * chart can end up with fewer inputs than configured. Blank names are skipped silently.
     */
    protected void prepare(final ChartDef def, final TableBean<?> table) {
        final List<String> colNames = def.getColNames();
        for (int i = 0; i < colNames.size(); i++) {
            final String colName = colNames.get(i);
            if (!StringUtils.isOnlyWhitespaceOrEmpty(colName)) {
                final Column col = table.getColumnByName(colName);
                if (col != null) {
                    final ColumnDataInput input = new ColumnDataInput(col);
                    def.addDataInput(input);
                } else {
                    logger.warn("Column '" + colName + "' does not exist in current table!");
                }
            }
        }
    }

    protected ChartDef createChartDef() {
        final ChartDef def = new ChartDef();

        final ChartConfigDef ccd = getChartConfig();
        // The locale comes from the user data, so the titles below are localized for the
        // requesting user.
        final Locale locale = getUserData().getLocale();

        // Enum valueOf throws if the configured type string is null or does not exactly match a
        // constant name.
        def.setChartType(ChartType.valueOf(ccd.getChartType()));
        // The showTitle parameter controls only the main title; the axis titles below are always
        // set.
        if (StringUtils.isTrue(getUserData().getParameter("showTitle"), true)) {
            def.setTitle(ccd.getTitle(locale));
        }
        def.setXAxisTitle(ccd.getXAxisTitle(locale));
        def.setYAxisTitle(ccd.getYAxisTitle(locale));

        def.setSize(new Dimension(ccd.getWidth(), ccd.getHeight()));
        def.setRender3D(ccd.isRender3D());
        def.setShowLegend(ccd.isShowLegend());
        def.setShowPercent(ccd.isShowPercent());
        def.setShowNumberLabel(ccd.isShowNumberLabel());
        def.setShowNameLabel(ccd.isShowNameLabel());
        def.setCountOccurrences(ccd.isCountOccurrences());
        // The background is fixed to white, whatever the configuration says.
        def.setBackgroundColor(Color.white);

        // The base color is overridden only when one is configured; otherwise the ChartDef keeps
        // its own.
        if (ccd.getBaseColor() != null) {
            def.setBaseColor(ccd.getBaseColor());
        }

        // The array is iterated without a null check, so the config must return an array, possibly
        // empty.
        final Color[] colors = ccd.getChartColors();
        for (final Color color : colors) {
            def.addChartColor(color);
        }

        // Explicit column names win; expressions are used as names only when no column names
        // exist. This matches table(), which names each expression column after the full
        // expression string, including any "rel:" or "bus:" prefix, so prepare can find those
        // columns by the same strings.
        final String[] colNames = ccd.getColumnNames();
        if (colNames != null && colNames.length > 0) {
            for (final String colName : colNames) {
                def.addColName(colName);
            }
        } else {
            final String[] expressions = ccd.getExpressions();
            if (expressions != null && expressions.length > 0) {
                for (final String expression : expressions) {
                    def.addColName(expression);
                }
            }
        }

        return def;
    }

    /**
     * This method will create the Table to be used by the chart renderer. This method
     * can be overridden in order to customize the process of loading data, however
     * each of the loading methods in this class only provides a sub part of the
     * creation process and may be more suitable to override instead.
     *
     * @return The table to render with.
     * @throws TVCException If no supported data provider is configured or loading
     * the data failed.
     */
    protected TableBean<?> createData() throws TVCException {
        // The prefix picks the loader and the rest is passed as the name. For example,
        // "dataset:Parts" loads the data set "Parts", because substring(8) drops the eight
        // characters of "dataset:"; "jpo:" and "java:" drop 4 and 5 characters.
        final String dataProvider = getChartConfig().getDataProvider();

        if (StringUtils.isOnlyWhitespaceOrEmpty(dataProvider)) {
            throw new TVCException("No data provider specified!");
        }

        if (dataProvider.startsWith("dataset:")) {
            return loadFromDataSet(dataProvider.substring(8));
        }

        if (dataProvider.startsWith("inquiry:")) {
            return loadFromInquiry(dataProvider.substring(8));
        }

        if (dataProvider.startsWith("jpo:")) {
            return loadFromJPO(new JPOName(dataProvider.substring(4)));
        }

        if (dataProvider.startsWith("java:")) {
            // The cached object is cast to ChartDataProvider and receives this provider, so it can
            // read the chart config and user data.
            final ChartDataProvider prov = (ChartDataProvider)DATA_PROVIDER_CACHE.get(dataProvider.substring(5));
            return prov.getData(this);
        }

        throw new TVCException("Unsupported data provider: '" + dataProvider + "'");
    }

    /**
     * Loads the named data set with the user's environment and request parameters, then replaces
     * its view's active table with the one from table(), so visibility follows the chart config.
     * The cast requires the data set's view to be a ConfigurableView. The
     * onlyEvaluateVisibleColumns flag is set before validate so that validate runs with it in
     * effect.
     */
    protected TableBean<?> loadFromDataSet(final String name) throws TVCException {
        final TableBean<?> t = DataSetFactory.getInstance().get(name).load(getUserData().asEnv(), getUserData().getParamMap());
        final ConfigurableView v = (ConfigurableView)t.getView();
        v.setActiveTable(table(t.getEnv()));
        t.setOnlyEvaluateVisibleColumns(true);
        t.validate(t.getEnv());

        return t;
    }

    protected TableBean<?> loadFromJPO(final JPOName jpo) throws TVCException {

        if (logger.isDebugEnabled()) {
            logger.debug("About to load chart data via the JPO: " + jpo.toString());
        }

        // The environment is set first, because the view and the load call both read it back from
        // the bean; the flag is then set before validate, as in the other loaders.
        final FlatTableBean bean = new DefaultFlatTableBean();
        bean.setEnv(getUserData().asEnv());
        bean.setView(view(bean.getEnv()));
        bean.loadFromJPO(jpo, bean.getEnv());
        bean.setOnlyEvaluateVisibleColumns(true);
        bean.validate(bean.getEnv());

        return bean;
    }

    protected TableBean<?> loadFromInquiry(final String inquiryName) throws TVCException {

        if (logger.isDebugEnabled()) {
            logger.debug("About to load chart data via the inquiry: " + inquiryName);
        }

        final FlatTableBean bean = new DefaultFlatTableBean();
        bean.setEnv(getUserData().asEnv());
        bean.setView(view(bean.getEnv()));
        // A new DefaultInquiry is created by name on every call; nothing is cached.
        final Inquiry i = new DefaultInquiry(inquiryName);
        bean.loadFromInquiry(i, bean.getEnv());
        bean.setOnlyEvaluateVisibleColumns(true);
        bean.validate(bean.getEnv());

        return bean;
    }

    /**
     * Wraps table(env) as the active table of a new ConfigurableView. The JPO and inquiry loaders
     * use it because they build their own beans.
     */
    protected ConfigurableView view(final Environment env) throws TVCException {
        final ConfigurableView v = new ConfigurableView();
        v.setActiveTable(table(env));
        return v;
    }

    /**
     * With no table name, builds a ConfigurableTable with one column per expression. The flag
     * passed to addColumn is false for a "rel:" prefix and true otherwise, and any such prefix is
     * stripped from the expression. For example, "rel:x" gets the expression "x", the flag false
     * and the name "rel:x".
     */
    protected Table table(final Environment env) throws TVCException {
        final String tableName = getChartConfig().getTableName();
        if (StringUtils.isOnlyWhitespaceOrEmpty(tableName)) {

            final String[] expressions = getChartConfig().getExpressions();
            if (expressions != null && expressions.length > 0) {
                final ConfigurableTable ct = new ConfigurableTable();

                for (final String expression : expressions) {
                    String expr = expression;
                    boolean bus = true;
                    if (expr.startsWith("rel:")) {
                        expr = expr.substring(4);
                        bus = false;
                    } else if (expr.startsWith("bus:")) {
                        expr = expr.substring(4);
                    }
                    final ConfigurableColumn cc = ct.addColumn(null, bus, env);
                    cc.setExpression(expr);
                    cc.setName(expression);
                    // init runs only after the expression and the name are set.
                    cc.init();
                }

                return ct;
            }

            // Reached only when both the table name and the expressions are empty or missing.
            throw new TVCException("No <Table> and <Columns/Column> elements specified; or <Expressions/Expression> added");
        }

        if (logger.isDebugEnabled()) {
            logger.debug("Will use the table '" + tableName + "'");
        }


        // With a table name, configured expressions are ignored. A column is made visible only if
        // it is always visible or its name is among the configured column names, and setVisible is
        // called only when that state actually changes.
        final Table table = TableFactory.getInstance().loadTable(tableName, env);

        final String[] chartColNames = getChartConfig().getColumnNames();
        for (final Column col : table.getColumns()) {
            final boolean visible = col.getSettings().isAlwaysVisible() || StringUtils.contains(chartColNames, col.getName());
            if (visible != col.isVisible()) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Making column '" + col.getName() + "' " + (visible ? "visible" : "invisible"));
                }

                col.setVisible(visible);
            }
        }

        return table;
    }

}
