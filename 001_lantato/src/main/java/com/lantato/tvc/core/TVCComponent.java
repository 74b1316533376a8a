/*
 * Base class for pluggable components. The static methods find installed components through
 * TVCPluginManager and compare their versions. Each instance fixes its version numbers and build
 * date when it is constructed. In that same constructor it works out its license validity, license
 * type and expiry once, from the license held by TVCPluginManager, and getters return these values
 * later. Each instance also keeps a lazily created, synchronized feature map. Equality and hash
 * codes depend only on getName().
 */
package com.lantato.tvc.core;

import com.lantato.ipp.Component;
import com.lantato.ipp.License;
import com.lantato.ipp.LicenseType;
import com.lantato.ipp.Software;
import com.lantato.tvc.core.gui.theme.ThemeProvider;
import com.lantato.tvc.core.util.CompareUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public abstract class TVCComponent implements TVCPluginWithLifecycle, ThemeProvider
{
    /**
     * Used only by parseDate, to report a build date that cannot be parsed.
     */
    private static final Logger logger = Logger.getLogger(TVCComponent.class);

    public static final String CORE             = "core";
    public static final String STRUCTURE_BROWSER= "structurebrowser";
    public static final String GRAPHIC_REPORTING= "graphicreporting";
    public static final String REPORT_GENERATOR = "reportgenerator";
    public static final String PERSONAL_BROWSER = "personalbrowser";
    public static final String GRID_BROWSER     = "gridbrowser";
    public static final String MCAD_OPTIMIZER   = "mcadoptimizer";
    public static final String OFFICE           = "office";
    public static final String XBOM             = "xbom";
    public static final String ECOMGMT          = "ecomgmt";
    public static final String MOBILE           = "mobile";
    public static final String WIKI             = "wiki";
    public static final String COLLABORATION    = "collaboration";
    public static final String SEARCH           = "search";

    /**
     * The list behind getComponentNames; an entry here does not mean a component with that name is
     * installed.
     */
    private static final String[] NAMES = new String[] {
        CORE,
        STRUCTURE_BROWSER,
        GRAPHIC_REPORTING,
        REPORT_GENERATOR,
        PERSONAL_BROWSER,
        GRID_BROWSER,
        MCAD_OPTIMIZER,
        OFFICE,
        XBOM,
        ECOMGMT,
        WIKI,
        MOBILE,
        COLLABORATION,
        SEARCH
    };

    /**
     * Components whose license is looked up under the core entry, so "wiki" is checked as "core".
     */
    private static final Collection<String> CORE_LICENSE = Arrays.asList(new String[] {WIKI,COLLABORATION,SEARCH});

    /**
     * Get the names of all available components
     * Note, these are not necessarily all available components so e.g getComponent(x) might return null for some of these ids.
     */
    public static String[] getComponentNames()
    {
        // Returns a copy so callers cannot change the shared static array.
        String[] copy = new String[NAMES.length];
        System.arraycopy(NAMES, 0, copy, 0, NAMES.length);
        return copy;
    }

    /**
     * Get an implements of the Component with the specified name.
     * This will return null if no such component is available.
     */
    public final static TVCComponent getComponent(String name)
    {
        return TVCPluginManager.getComponent(name);
    }

    /**
     * @return true if component with specified name is installed
     * This is the same as calling getComponent(name) != null but this name is better
     */
    public final static boolean isInstalled(String name)
    {
        return getComponent(name)!=null;
    }

    public final static TVCComponent[] getComponents()
    {
        return TVCPluginManager.getComponents();
    }

    /**
     * Maps a class to the component named by the first package segment after "com.lantato.tvc.",
     * so "com.lantato.tvc.core.X" gives "core". Classes outside that prefix, or with no further
     * dot after it, give null.
     */
    public final static TVCComponent getComponentFor(Class<?> clazz)
    {
        final String className = clazz.getName();
        final String prefix = "com.lantato.tvc.";
        if(className.startsWith(prefix))
        {
            final String s = className.substring(prefix.length());
            final int i;
            if((i=s.indexOf('.'))!=-1)
            {
                final String name = s.substring(0,i);
                return getComponent(name);
            }
        }
        return null;
    }

    /**
     * Null until the first setFeature call; both access methods hold the instance monitor.
     */
    private Map<String,Object> features;

    private final int majorVersion;
    private final int minorVersion;
    private final int patchVersion;
    private final String versionString;
    private final long buildDate;
    private final boolean licenseValid;
    private final Date licenseExpiracyDate;
    /**
     * Days or units as reported by the license library; Integer.MAX_VALUE when no expiry date
     * applies.
     */
    private final int expiresIn;
    private final LicenseType licenseType;

    protected TVCComponent(int majorVersion, int minorVersion, int patchVersion, String versionString, String buildDate)
    {
        this.majorVersion = majorVersion;
        this.minorVersion = minorVersion;
        this.patchVersion = patchVersion;
        this.versionString = versionString;
        // A blank or unparseable date becomes epoch 0. The text is parsed in the JVM default time
        // zone.
        this.buildDate = parseDate(buildDate,new Date(0)).getTime();

        {
            // getName() is called while the object is still being constructed, so subclass
            // overrides must not rely on their own instance fields, which are not yet set.
            String check = getName();
            if(CORE_LICENSE.contains(check)) check = CORE;

            final License license = TVCPluginManager.getLicense();
            // A missing license, a missing "tvc" software entry or a missing component entry all
            // lead to the cmp==null branch.
            final Software sw = license!=null ? license.getSoftware("tvc") : null;
            final Component cmp = sw!=null ? sw.getComponent(check) : null;
            if(cmp==null)
            {
                // This test uses the real name, not check, so wiki, collaboration and search are
                // invalid when no core entry exists; only core itself falls back to a valid FULL
                // license.
                if(getName().equals(CORE))
                {
                    this.licenseValid = true;
                    this.licenseType = LicenseType.FULL;
                }
                else
                {
                    this.licenseValid = false;
                    this.licenseType = LicenseType.UNSPECIFIED;
                }
                this.expiresIn = Integer.MAX_VALUE;
                this.licenseExpiracyDate = null;
            }
            else
            {
                // Only major and minor are passed to the check, so the patch level never affects
                // validity; any status other than VALID counts as invalid.
                License.Status status = license.isLicenseValid(sw, cmp, new int[] {majorVersion,minorVersion});
                this.licenseValid = (status==License.Status.VALID);

                LicenseType licenseType = cmp.getLicenseType();
                // A component with an UNSPECIFIED type inherits the type set at software level.
                if(licenseType==LicenseType.UNSPECIFIED) licenseType = sw.getLicenseType();
                this.licenseType = licenseType;

                Date d1 = cmp.getExpiracyDate();
                Date d2 = sw.getExpiracyDate();
                // The earlier date wins, together with its matching expiresIn. If the dates are
                // equal, d1.before(d2) is false, so the software's values are used.
                if(d1!=null && d2!=null)
                {
                    if(d1.before(d2))
                    {
                        this.licenseExpiracyDate = d1; this.expiresIn = cmp.getExpiresIn();
                    }
                    else
                    {
                        this.licenseExpiracyDate = d2; this.expiresIn = sw.getExpiresIn();
                    }
                }
                else if(d1!=null)
                {
                    this.licenseExpiracyDate = d1; this.expiresIn = cmp.getExpiresIn();
                }
                else if(d2!=null)
                {
                    this.licenseExpiracyDate = d2; this.expiresIn = sw.getExpiresIn();
                }
                else
                {
                    this.expiresIn = Integer.MAX_VALUE;
                    this.licenseExpiracyDate = null;
                }
            }
        }
    }

    /**
     * Register a feature value.
     * Note: Feature names are global across all components so prepend your component name to the feature name
     *
     * @param name feature name
     * @param value - The value to associate with the given feature, set to null to remove feature.
     */
    public synchronized void setFeature(String name,Object value)
    {
        // The map is created on first use. Features are shared by name, so keys from different
        // callers can overwrite each other.
        if(features==null) features = new HashMap<String,Object>();
        features.put(name, value);
    }

    public synchronized Object getFeature(String name)
    {
        return features!=null ? features.get(name) : null;
    }

    public final int getMajorVersion()
    {
        return majorVersion;
    }

    public final int getMinorVersion()
    {
        return minorVersion;
    }

    public final int getPatchVersion()
    {
        return patchVersion;
    }

    public final String getVersionString()
    {
        return versionString;
    }

    /**
     * Compares major, then minor, then patch. For a 2016.2.0 component, (2016,1,9) gives true
     * through minor, (2016,2,0) gives true through patch, and (2016,2,1) gives false.
     */
    public final boolean isVersionAtLeast(int major, int minor, int patch)
    {
        if(majorVersion>major) return true;
        if(majorVersion==major)
        {
            if(minorVersion>minor) return true;
            if(minorVersion==minor)
            {
                if(patchVersion>=patch) return true;
            }
        }
        return false;
    }

    /**
     * Milliseconds since the epoch; 0 when the build date was blank or could not be parsed.
     */
    public final long getBuildDate()
    {
        return buildDate;
    }

    public final boolean isLicenseValid()
    {
        return licenseValid;
    }

    public final Date getLicenseExpiracyDate()
    {
        return licenseExpiracyDate;
    }

    public final int getLicenseExpiresIn()
    {
        return expiresIn;
    }

    public final LicenseType getLicenseType()
    {
        return licenseType;
    }

    /**
     * Hook for subclasses to report extra name/value details; the default reports nothing.
     */
    public void addComponentInformation(ComponentInformation inf)
    {
    }

    /**
     * No-op lifecycle defaults; subclasses override init to register their parts.
     */
    @Override
    public void init()
    {
    }

    @Override
    public void destroy()
    {
    }

    protected String paramString()
    {
        // Calls the subclass accessors, so a default build date shows as the epoch.
        return "name="+getName()+
            ", displayName="+getDisplayName()+
            ", description="+getDescription()+
            ", majorVersion="+getMajorVersion()+
            ", minorVersion="+getMinorVersion()+
            ", patchVersion="+getPatchVersion()+
            ", versionString="+getVersionString()+
            ", buildDate="+new Date(getBuildDate()).toString()+
            ", stringResourceName="+getStringResourceName()+
            ", actionConfigurationName="+getActionConfigURL()
            ;
    }

    @Override
    public String toString()
    {
        return this.getClass().getName()+" ["+paramString()+']';
    }

    @Override
    public int hashCode()
    {
        // Uses only the name, matching equals; a null name hashes to 31.
        final int prime = 31;
        int result = 1;
        String name = getName();
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires the exact same class, so a subclass instance with the same name is not equal.
        if (getClass() != obj.getClass())
            return false;
        final TVCComponent other = (TVCComponent) obj;
        final String name1 = this.getName();
        final String name2 = other.getName();
        return CompareUtils.compare(name1, name2)==0;
    }

    private static Date parseDate(String spec, Date defaultValue)
    {
        // Blank input returns the default without logging. A new formatter is made on each call.
        if(StringUtils.isOnlyWhitespaceOrEmpty(spec)) return defaultValue;
        try
        {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(spec);
        }
        catch (ParseException pe)
        {
            logger.error("Failed to parse date [dateString="+spec+']');
            return defaultValue;
        }
    }

    public static boolean isCoreVersionAtLeast(int major, int minor, int patch)
    {
        return isVersionAtLeast(CORE,major,minor,patch);
    }

    public static boolean isVersionAtLeast(String component,int major, int minor, int patch)
    {
        final TVCComponent c = TVCComponent.getComponent(component);
        // A component that is not installed gives false rather than an exception.
        if(c==null) return false;
        return c.isVersionAtLeast(major, minor, patch);
    }

    /**
     * Callback that receives name/value pairs through addComponentInformation.
     */
    public static interface ComponentInformation
    {
        public void set(String name,Object value);
    }
}
