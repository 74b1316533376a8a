package com.lantato.tvc.reportgenerator;

import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.reportgenerator.cfg.RGConfig;
import com.lantato.tvc.reportgenerator.util.Debugger;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * Holds report settings as name to value-array pairs, plus a separate map of transformer
 * properties; once setReadOnly is called, every mutator throws IllegalStateException.
 */
public class ReportSettings implements Serializable, Debugger.Debuggable
{
    private static final long serialVersionUID = 1L;
    private static final Logger logger = Logger.getLogger(ReportSettings.class);
    private static String transformerPropertyPrefix = "transformProperty.";

    private boolean readOnly;
    private final Map<String, String[]> settings = new HashMap<String, String[]>();
    private final Map<String, String> transformerProps = new HashMap<String, String>();

    public ReportSettings()
    {
    }

    /**
     * The copy gets new maps but shares the value arrays, and it is never read-only even when the
     * source is.
     */
    private ReportSettings(ReportSettings other)
    {
        this.settings.putAll(other.settings);
        this.transformerProps.putAll(other.transformerProps);
    }

    /**
     * Puts all other settings instance to this instance.
     *
     * @param other
     */
    public void putAll(ReportSettings other)
    {
        // The read-only check runs before the null check, so a read-only instance throws even when
        // other is null.
        ensureWriteable();

        if (other != null)
        {
            // An entry from other replaces this instance's whole value array for the same name;
            // the values are not merged.
            settings.putAll(other.settings);
            transformerProps.putAll(other.transformerProps);
        }
    }

    /**
     * Returns the xml serializer class.
     *
     * @return the xml serializer class
     */
    public String getXMLSerializerClass()
    {
        return getSetting(Settings.XML_SERIALIZER_CLASS);
    }

    /**
     * Returns <tt>true</tt> if this report should be generated with the latest FOP engine.
     *
     * @return <tt>true</tt> if latest FOP version should be used when converting report
     */
    public boolean getUseNewFOP()
    {
        RGConfig cfg = RGConfig.getInstance();

        // The global config wins over the per-report setting: "always" is checked first, then
        // "never", and only then is useLatestFOP read, with the config default as the fallback.
        if (cfg.alwaysUseLatestFOP())
        {
            return true;
        }

        if (cfg.neverUseLatestFOP())
        {
            return false;
        }

        return getSetting(Settings.USE_LATEST_FOP, cfg
                .useLatestFOPByDefault());
    }

    /**
     * Returns whether images should be checked out by super user or the logged in user itself.
     *
     * @return
     */
    public boolean getCheckoutImagesAsSuperUser()
    {
        return getSetting(Settings.CHECKOUT_IMAGES_AS_SUPERUSER, false);
    }

    /**
     * Returns whether created elements should be created by super user or the logged in user itself.
     *
     * @return
     */
    public boolean getCreateAsSuperUser()
    {
        return getSetting(Settings.CREATE_AS_SUPERUSER, false);
    }

    /**
     * Returns the queue name that should be used when the engine fetches this job
     * to generate and report.
     *
     * @return the queue name that should be used when the engine fetches this job to generate and report
     */
    public String getQueueName()
    {
        String s = getSetting(Settings.QUEUE_NAME);
        // A blank queue name is reported as null, so callers only have to test for null.
        if (StringUtils.isOnlyWhitespaceOrEmpty(s))
        {
            return null;
        }

        return s;
    }

    public void setQueueName(String queueName)
    {
        setSetting(Settings.QUEUE_NAME, queueName);
    }

    public String getConverterClassName()
    {
        return getSetting(Settings.CONVERTER_CLASS);
    }

    public void setGeneratedOnDemad(boolean value)
    {
        setSetting(Settings.ON_DEMAND, value);
    }

    public boolean isGeneratedOnDemand()
    {
        // If the on-demand flag is absent, the report counts as generated on demand.
        return getSetting(Settings.ON_DEMAND, true);
    }

    // ============================================== PageHeader
    public String getPageHeader()
    {
        return getSetting(Settings.PAGE_HEADER);
    }

    // ============================================== File Name Prefix
    public String getFileNamePrefix()
    {
        return getSetting(Settings.FILE_PREFIX);
    }

    // ============================================== File Name Suffix
    public String getFileNameSuffix()
    {
        String s = getSetting(Settings.FILE_SUFFIX);

        // Only one leading dot is removed, so ".pdf" becomes "pdf" and "..pdf" becomes ".pdf".
        if ((s != null) && s.startsWith("."))
        {
            s = s.substring(1);
        }

        return s;
    }

    // ============================================== Content Type
    public String getContentType()
    {
        return getSetting(Settings.CONTENT_TYPE);
    }

    // ============================================== Post Processor Classes
    public String[] getPostProcessors()
    {
        // The setting is a comma-separated list of class names; only its first value is used.
        return StringUtils.split(getSetting(Settings.POST_PROCESSORS), ",");
    }

    // ============================================== Output Handlers
    public String[] getOutputHandlers()
    {
        return StringUtils.split(getSetting(Settings.OUTPUT_HANDLERS), ",");
    }

    // ============================================== Job Info Macro
    public String getJobInfoMacro()
    {
        return StringUtils.nullIfEmpty(getSetting(Settings.JOBINFO_MACRO));
    }

    // ============================================== Download URL
    public String getDownloadURL()
    {
        return StringUtils.nullIfEmpty(getSetting(Settings.DOWNLOAD_URL));
    }

    // ============================================== Disable checkin to job
    public boolean isCheckInToJobDisabled()
    {
        return getSetting(Settings.CHECKIN_TO_JOB_DISABLED, false);
    }

    public boolean isShowSubReportInfoOnStatusPage()
    {
        return getSetting(Settings.SHOW_SUB_REPORT_INFO_ON_STATUS_PAGE, true);
    }

    public boolean isShowStackTrace()
    {
        return getSetting(Settings.SHOW_STACK_TRACE, false);
    }

    // ============================================== Transformer Properties
    /**
     * Creates a new <b>copy</b> of this instance.
     *
     * @return a new <b>copy</b> of this instance
     */
    public ReportSettings copy()
    {
        return new ReportSettings(this);
    }

    public Map<String, String> getTransformProperties()
    {
        // When writable, the live map is returned, so changes to it bypass setTransformProperty
        // and ensureWriteable.
        if (readOnly)
        {
            return Collections.unmodifiableMap(transformerProps);
        }

        return transformerProps;
    }

    /**
     * Returns an iterator containing the transformer property names.
     *
     * @return an iterator containing the transformer property names
     */
    public Iterator<String> getTransformPropertyNames()
    {
        // This iterator comes from the live key set, and its remove method works even on a
        // read-only instance.
        return transformerProps.keySet().iterator();
    }

    /**
     * Sets a transformer property value. If this instance is read-only
     * a {@link IllegalStateException} is thrown.
     *
     * @param name
     * @param value
     */
    public void setTransformProperty(String name, String value)
    {
        ensureWriteable();

        if (name == null)
        {
            throw new NullPointerException();
        }

        // A null value removes the property, so a property is never stored with a null value.
        if (value == null)
        {
            transformerProps.remove(name);
        }
        else
        {
            transformerProps.put(name, value);

        }
    }

    /**
     * Returns the property for the given property name or <tt>null</tt> if no entry exists.
     *
     * @param name
     * @return the property for the given property name or <tt>null</tt> if no entry exists
     */
    public String getTransformProperty(String name)
    {
        return getTransformProperty(name, null);
    }

    public String getTransformProperty(String name, String defaultValue)
    {
        String v = transformerProps.get(name);
        if (v == null)
        {
            v = defaultValue;
        }

        return v;
    }

    // ============================================== Other Settings
    public Iterator<String> getSettingNames()
    {
        return settings.keySet().iterator();
    }

    public String[] getSettings(String name)
    {
        // Returns every value stored for the name, or null if the name is absent, whereas
        // getSetting returns only the first value.
        return settings.get(name);
    }

    /**
     * Returns the setting for the given name. If no setting is found
     * <tt>null</tt> will be returned.
     *
     * @param name
     * @return the setting for the given name or <tt>null</tt> if no setting was found
     */
    public String getSetting(String name)
    {
        return getSetting(name, null);
    }

    public int getSetting(String name, int defaultValue)
    {
        String v = getSetting(name, null);
        // A non-integer value quietly falls back to the default instead of throwing.
        if ((v != null) && StringUtils.isInteger(v))
        {
            return Integer.parseInt(v);
        }

        return defaultValue;
    }

    public double getSetting(String name, double defaultValue)
    {
        String v = getSetting(name, null);
        if ((v != null) && StringUtils.isNumber(v))
        {
            return Double.parseDouble(v);
        }

        return defaultValue;
    }

    public boolean getSetting(String name, boolean defaultValue)
    {
        String v = getSetting(name, null);
        if (v == null)
        {
            return defaultValue;
        }

        // Any value that is present decides the result and the default is ignored, so a value that
        // StringUtils.isTrue rejects reads as false.
        return StringUtils.isTrue(v);
    }

    public String getSetting(String name, String defaultValue)
    {
        String[] v = settings.get(name);
        if ((v != null) && (v.length > 0))
        {
            // Only the first value counts, and it is trimmed. An empty array is treated like a
            // missing setting.
            return v[0].trim();
        }

        return defaultValue;
    }

    /**
     * Removes all setting values that matches the given name.
     *
     * @param name
     */
    public void removeSetting(String name)
    {
        setSetting(name, (String) null);
    }

    /**
     * Sets the setting to the given values.
     *
     *
     * @param name
     * @param values
     */
    public void set(String name, String[] values)
    {
        // The removal also makes this method throw on a read-only instance. The given array is
        // stored as is, not copied.
        removeSetting(name);
        if (values != null)
        {
            settings.put(name, values);
        }
    }

    public void setSetting(String name, int value)
    {
        setSetting(name, Integer.toString(value));
    }

    public void setSetting(String name, boolean value)
    {
        setSetting(name, value ? "true" : "false");
    }

    /**
     * Sets the given setting to the given value, replacing any previous values.
     * If the instance is read-only a {@link IllegalStateException} is thrown.
     *
     * @param name
     * @param value
     */
    public void setSetting(String name, String value)
    {
        ensureWriteable();
        put(settings, name, value, false);
    }

    /**
     * Adds the given setting with the given value. If the instance is read-only
     * a {@link IllegalStateException} is thrown.
     *
     * @param name
     * @param value
     */
    public void addSetting(String name, String value)
    {
        ensureWriteable();
        put(settings, name, value, true);
    }

    public Map<String, String[]> toMap()
    {
        return Collections.unmodifiableMap(settings);
    }

    public Map<String, String> toValueMap()
    {
        Map<String, String> ret = new HashMap<String, String>();

        Iterator<String> itr = getSettingNames();
        while (itr.hasNext())
        {
            String name = itr.next();
            String value = getSetting(name);

            ret.put(name, value);
        }

        return ret;
    }

    public void setReadOnly()
    {
        readOnly = true;
    }

    private void ensureWriteable()
    {
        if (readOnly)
        {
            throw new IllegalStateException("Instance is read-only");
        }
    }

    /**
     * Stores or removes one value. A null name throws, and a null value drops the whole entry.
     * With append, the value is added after any existing values; without it, the entry becomes a
     * one-element array.
     */
    private static void put(Map<String, String[]> m, String name, String value, boolean append)
    {
        if (name == null)
        {
            throw new NullPointerException();
        }

        if (value == null)
        {
            m.remove(name);
        }
        else if (append)
        {
            String[] current = m.get(name);
            if (current == null)
            {
                m.put(name, new String[] { value });
            }
            else
            {
                // we need to 'append' the value to the array
                String[] arr = new String[current.length + 1];
                System.arraycopy(current, 0, arr, 0, current.length);
                arr[arr.length - 1] = value;

                m.put(name, arr);
            }
        }
        else
        {
            m.put(name, new String[] { value });
        }
    }

    /**
     * Parses text in java.util.Properties format. Keys that start with "transformProperty." go to
     * the transformer map with the prefix removed, so "transformProperty.a=1" stores a=1. Every
     * other key is appended, so a key that repeats keeps all its values in order. A null, empty or
     * whitespace-only spec gives empty settings.
     */
    public static ReportSettings create(String spec)
    {
        final ReportSettings ret = new ReportSettings();

        if (!StringUtils.isOnlyWhitespaceOrEmpty(spec))
        {
            final int[] count = { 0 };

            // put is overridden so that each pair Properties.load reads is routed into ret rather
            // than stored in p, and p itself stays empty.
            Properties p = new Properties()
            {
                private static final long serialVersionUID = 1L;

                @Override
                public synchronized Object put(Object key, Object value)
                {
                    // This counts every pair that is read, including repeated keys, so it is used
                    // only for the debug message.
                    count[0]++;

                    String sKey = key.toString();
                    String sVal = value.toString();

                    if (sKey.startsWith(transformerPropertyPrefix))
                    {
                        ret.transformerProps.put(sKey.substring(transformerPropertyPrefix.length()), sVal);
                    }
                    else
                    {
                        ReportSettings.put(ret.settings, sKey, sVal, true);
                    }

                    return sVal;
                }
            };

            try
            {
                // The spec is read as characters, so no byte encoding is involved.
                p.load(new StringReader(spec));
            }
            catch (IOException e)
            {
                // A read failure is logged and whatever was parsed before it is kept.
                logger.error(e, e);
            }

            if (logger.isDebugEnabled())
            {
                logger.debug(String.format("Report settings loaded. %d key/value were added...", count[0]));
            }
        }

        return ret;
    }

    @Override
    public void debug(Debugger d)
    {
        d.start("settings");
        Iterator<String> itr = getSettingNames();
        while (itr.hasNext())
        {
            String name = itr.next();
            String[] value = getSettings(name);
            // The loop relies on no stored value array being null; put and set never store null.
            for (String element : value)
            {
                d.add(name, element);
            }

        }
        d.end();

        d.start("transformerProperties");
        itr = getTransformPropertyNames();
        while (itr.hasNext())
        {
            String name = itr.next();
            String value = getTransformProperty(name);
            d.add(name, value);
        }
        d.end();
    }
}
