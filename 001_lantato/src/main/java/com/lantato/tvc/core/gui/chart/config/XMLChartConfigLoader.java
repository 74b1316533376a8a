/*
 * Builds sealed ChartConfigDef objects from XML resources of type "chartconfig". createObject
 * supplies an empty XMLChartConfigImpl named after the resource and stamped with its last-modified
 * date. ChartConfigRuleSet maps elements under Chart to setters, or to small rule classes, that
 * act on the config found at the top of the digester stack. initialize then calls makeReadOnly, so
 * it must come after the rules have filled the object; any setter called later would throw.
 */
package com.lantato.tvc.core.gui.chart.config;

import com.lantato.tvc.commons.digester.Digester;
import com.lantato.tvc.commons.digester.Rule;
import com.lantato.tvc.commons.digester.RuleSet;
import com.lantato.tvc.commons.digester.RuleSetBase;
import com.lantato.tvc.core.gui.util.ColorUtils;
import com.lantato.tvc.core.res.DefaultResourceDefType;
import com.lantato.tvc.core.res.ResourceDefType;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.cache.CacheLoader;
import com.lantato.tvc.core.util.cache.loader.ResourceSource;
import com.lantato.tvc.core.util.cache.loader.XMLResourceLoader;
import com.lantato.tvc.core.xml.digester.rules.MultilingualRule;
import com.lantato.tvc.log4j.Logger;

import java.util.Date;
import java.util.Locale;

import org.xml.sax.Attributes;

/**
 * Responsible for creating ChartConfig instances (from a resource).
 */
public class XMLChartConfigLoader extends XMLResourceLoader implements CacheLoader {

    /**
     * Used only for debug output when a config is created and when a chart colour is read.
     */
    private static final Logger logger = Logger.getLogger(XMLChartConfigLoader.class);

    private static final ResourceDefType TYPE = new DefaultResourceDefType("chartconfig");
    /**
     * One rule set is shared by all loaders; its rule objects are created each time
     * addRuleInstances is called for a digester.
     */
    private static final RuleSet RULE_SET = new ChartConfigRuleSet();

    public XMLChartConfigLoader() {
        super(TYPE);
    }

    /**
     * The cast relies on every object reaching here having been made by createObject.
     */
    @Override
    protected void initialize(ResourceSource object) {
        ((XMLChartConfigImpl)object).makeReadOnly();
    }

    @Override
    public ResourceSource createObject(String name, Date lastModified) {
        if (logger.isDebugEnabled()) {
            logger.debug("Loading ChartConfig from resource: " + name);
        }
        return new XMLChartConfigImpl(name, lastModified);
    }

    @Override
    public RuleSet getRuleSet() {
        return RULE_SET;
    }

    /**
     * Adds the last-modified date that ResourceSource needs; the date is fixed at construction.
     */
    private static class XMLChartConfigImpl extends ChartConfigDef implements ResourceSource {

        private final Date lastModified;

        public XMLChartConfigImpl(String name, Date lastModified) {
            super(name);
            this.lastModified = lastModified;
        }

        @Override
        public Date getResourceLastModified() {
            return this.lastModified;
        }
    }

    public static class ChartConfigRuleSet extends RuleSetBase {
        @Override
        public void addRuleInstances(Digester digester) {
            // Each addCallMethod binds an element path to a setter on the stacked config, with the
            // element text as its argument; these type arrays choose the argument type.
            Class<?>[] intArg = new Class[] {Integer.class};
            Class<?>[] boolArg = new Class[] {Boolean.class};
            Class<?>[] strArg = new Class[] {String.class};

            digester.addCallMethod("Chart/ChartType", "setChartType", 0);
            digester.addRule("Chart/Title", new TitleRule());
            digester.addRule("Chart/XaxisTitle", new XaxisTitleRule());
            digester.addRule("Chart/YaxisTitle", new YaxisTitleRule());
            digester.addCallMethod("Chart/Columns/Column", "addColumn", 0);
            digester.addCallMethod("Chart/TableName", "setTableName", 0);
            digester.addCallMethod("Chart/Expressions/Expression", "addExpression", 0);
            digester.addCallMethod("Chart/Width", "setWidth", 0, intArg);
            digester.addCallMethod("Chart/Height", "setHeight", 0, intArg);
            digester.addCallMethod("Chart/Render3D", "setRender3D", 0, boolArg);
            digester.addCallMethod("Chart/ShowLegend", "setShowLegend", 0, boolArg);
            digester.addCallMethod("Chart/ShowPercent", "setShowPercent", 0, boolArg);
            digester.addCallMethod("Chart/ShowNumberLabel", "setShowNumberLabel", 0, boolArg);
            digester.addCallMethod("Chart/ShowNameLabel", "setShowNameLabel", 0, boolArg);
            digester.addCallMethod("Chart/CountOccurrences", "setCountOccurrences", 0, boolArg);
            digester.addRule("Chart/BaseColor", new BaseColorRule());
            digester.addRule("Chart/ChartColors/Color", new ChartColorRule());
            digester.addCallMethod("Chart/ChartProvider", "setChartProviderClassName", 0, strArg);
            digester.addCallMethod("Chart/DataProvider", "setDataProvider", 0, strArg);
            // Param needs a custom rule because its value may come from an attribute or from the
            // element body.
            digester.addRule("Chart/Param", new AddParamRule());
            // A single rule instance serves both legacy elements. It tells them apart by element
            // name and stores a prefixed data provider, so a later DataProvider element or legacy
            // element overwrites an earlier one.
            LegacyRule legacyRule = new LegacyRule();
            digester.addRule("Chart/JavaProvider", legacyRule);
            digester.addRule("Chart/InquiryProvider", legacyRule);
        }
    }

    /**
     * Holds name and value between begin and end, so a rule instance handles one Param element at
     * a time.
     */
    private static class AddParamRule extends ChartConfigRule {
        private String name, value;

        @Override
        public void begin(String namespace, String elementName, Attributes attributes) throws Exception {
            this.name = attributes.getValue("name");
            this.value = attributes.getValue("value");
        }

        @Override
        public void body(String namespace, String elementName, String text) throws Exception {
            // A value attribute takes priority; the body is used only when that attribute is
            // absent, so <Param name="a"> x </Param> stores "x".
            if (this.value == null && text != null) {
                value = text.trim();
            }
        }

        @Override
        public void end(String namespace, String elementName) throws Exception {
            // A body of only whitespace trims to "", which is non-null and is therefore stored; a
            // missing or blank name means nothing is stored.
            if (!StringUtils.isOnlyWhitespaceOrEmpty(this.name) && this.value != null) {
                getConfig().addParam(this.name, this.value);
            }
            // Clears the fields so values from one Param element cannot leak into the next.
            this.name = this.value = null;
        }
    }

    private static class LegacyRule extends ChartConfigRule {
        @Override
        public void body(String namespace, String element, String text) throws Exception {
            // Blank text leaves any earlier data provider unchanged; for example, JavaProvider
            // text " a.B " becomes "java:a.B".
            if (!StringUtils.isOnlyWhitespaceOrEmpty(text)) {
                String value = text.trim();
                if ("JavaProvider".equals(element)) {
                    value = "java:" + value;
                } else if ("InquiryProvider".equals(element)) {
                    value = "inquiry:" + value;
                }
                getConfig().setDataProvider(value);
            }
        }
    }

    /**
     * Each title rule passes the locale and text it receives to the matching per-locale setter on
     * the stacked config.
     */
    private static class TitleRule extends ChartConfigTitleRule {

        @Override
        public void setText(Locale locale, String text) {
            getConfig().setTitle(text, locale);
        }

    }

    private static class XaxisTitleRule extends ChartConfigTitleRule {

        @Override
        public void setText(Locale locale, String text) {
            getConfig().setXAxisTitle(text, locale);
        }

    }

    private static class YaxisTitleRule extends ChartConfigTitleRule {

        @Override
        public void setText(Locale locale, String text) {
            getConfig().setYAxisTitle(text, locale);
        }

    }

    private static class BaseColorRule extends ChartConfigRule {
        @Override
        public void body(String text) {
            if (text != null) {
                getConfig().setBaseColor(ColorUtils.getColor(text));
            }
        }
    }

    private static class ChartColorRule extends ChartConfigRule {
        @Override
        public void body(String text) {
            if (text != null) {
                // If getColor yields null, addChartColor drops it, while the debug line below is
                // still written.
                getConfig().addChartColor(ColorUtils.getColor(text));
                if (logger.isDebugEnabled()) {
                    logger.debug("ChartConfig color: " + text);
                }
            }
        }
    }

    /**
     * This separate base class exists because the title rules must extend MultilingualRule instead
     * of Rule; both base classes find the target the same way.
     */
    private static abstract class ChartConfigTitleRule extends MultilingualRule {
        protected ChartConfigDef getConfig() {
            return (ChartConfigDef)getDigester().peek();
        }
    }

    private static abstract class ChartConfigRule extends Rule {
        /**
         * Assumes the object at the top of the digester stack is the config being built; any other
         * object would cause a ClassCastException.
         */
        protected ChartConfigDef getConfig() {
            return (ChartConfigDef)getDigester().peek();
        }
    }
}
