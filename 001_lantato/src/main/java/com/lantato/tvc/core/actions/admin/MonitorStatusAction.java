/*
 * Serves a status page for privileged users: performPrivileged reads the mode request parameter,
 * builds one diagnostic snapshot for that mode and stores it as a request attribute, then forwards
 * to the view-status mapping. Each snapshot class implements Values, a named list of name/value
 * pairs that it collects in its constructor, so the data is read once per request. html(request)
 * reads the info attribute and renders those pairs as an HTML table. It does this through
 * writeValue and generateHtml, which recurse into maps, lists, iterators, nested values and system
 * property tables.
 */
package com.lantato.tvc.core.actions.admin;

import com.lantato.ipp.ClazzVer;
import com.lantato.ipp.License;
import com.lantato.tvc.core.TVCComponent;
import com.lantato.tvc.core.TVCLogManager;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.TVCSystemProperties;
import com.lantato.tvc.core.db.DateUtils;
import com.lantato.tvc.core.db.MxVersion;
import com.lantato.tvc.core.db.SystemSettings;
import com.lantato.tvc.core.db.aef.misc.AppInfo;
import com.lantato.tvc.core.db.model.PersonInfo;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.html.io.HtmlWriter;
import com.lantato.tvc.core.html.io.HtmlWriterFactory;
import com.lantato.tvc.core.io.IOUtils;
import com.lantato.tvc.core.util.CompareUtils;
import com.lantato.tvc.core.util.ObjectCache;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Level;
import com.lantato.tvc.log4j.LogManager;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.struts.action.ActionForm;
import com.lantato.tvc.struts.action.ActionForward;
import com.lantato.tvc.struts.action.ActionMapping;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import matrix.db.Context;
import matrix.db.ServerVersion;

/**
 * Runs only for privileged users, since performPrivileged is the hook of PrivilegedUserAction; the
 * status monitor flag below is a second gate on top of that.
 */
public final class MonitorStatusAction extends PrivilegedUserAction {
    /**
     * Read once when the class is initialised, so a later change to the property has no effect
     * until the class is loaded again.
     */
    private static final boolean IS_ENABLED =
        TVCSystem.getInstance().getBooleanProperty("tvc.core.enableStatusMonitor", TVCSystemProperties.STATUS_MONITOR_ENABLED_DEFAULT);

    /**
     * Dispatches on the mode parameter; most branches store a Values object under info, but the
     * basic, components and resource modes set their own attributes instead. An unknown mode sets
     * nothing and still forwards to the view.
     */
    @Override
    public final ActionForward performPrivileged(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                                                 HttpServletResponse response) throws Exception {
        // Returning null after sendError stops the framework from forwarding, so the 403 response
        // is the whole reply.
        if (!IS_ENABLED) {
            response.sendError(HttpServletResponse.SC_FORBIDDEN);
            return null;
        }

        String mode = request.getParameter("mode");
        // A missing, empty or whitespace-only mode means the basic status view, which only needs
        // the start time and a start flag.
        if (StringUtils.isOnlyWhitespaceOrEmpty(mode)) {
            // Basic status...
            request.setAttribute("startTime", DateUtils.formatISO8601DateTime(TVCSystem.getInstance().getStartupTime()));
            request.setAttribute("start", Boolean.TRUE);
        } else if ("components".equals(mode)) {
            request.setAttribute("components", TVCComponent.getComponents());
        } else if ("component".equals(mode)) {
            String name = request.getParameter("component");
            TVCComponent component = TVCComponent.getComponent(name);
            if (component != null) {
                request.setAttribute("info", new ComponentSettings(component));
            }
        } else if ("logging".equals(mode)) {
            request.setAttribute("info", new LoggingSettings());
        } else if ("enovia".equals(mode)) {
            request.setAttribute("info", new ENOVIASettings());
        } else if ("caches".equals(mode)) {
            request.setAttribute("info", new CachesInfo());
        } else if ("cache".equals(mode)) {
            String id = request.getParameter("cache");
            // Integer.parseInt throws NumberFormatException for a missing or non-numeric cache
            // parameter, and that exception leaves this method; an id with no matching cache just
            // sets no info attribute.
            ObjectCache<?, ?> cache = ObjectCache.getById(Integer.parseInt(id));
            if (cache != null) {
                request.setAttribute("info", new CacheInfo(cache));
            }
        } else if ("javasystem".equals(mode)) {
            request.setAttribute("info", new JavaSystemSettings());
        } else if ("env".equals(mode)) {
            request.setAttribute("info", new EnvInfo());
        } else if ("classstatus".equals(mode)) {
            request.setAttribute("info", new ClassModifications());
        } else if ("filestatus".equals(mode)) {
            request.setAttribute("info", new FileStatus(servlet.getServletContext()));
        } else if ("resource".equals(mode)) {
            String resource = request.getParameter("resource");
            if (resource != null) {
                // Three spellings are tried in order. For example, a resource of com.x.Foo tries
                // com.x.Foo, then com/x/Foo, then com/x/Foo.class, so both plain paths and class
                // names can be looked up.
                List<String> tries = new LinkedList<String>();
                tries.add(resource);
                tries.add(resource.replace('.', '/'));
                tries.add((resource.replace('.', '/') + ".class"));

                // The first spelling that yields at least one URL wins and the loop stops.
                // Spellings with no match are skipped without setting the resources attribute.
                for (String trie : tries) {
                    ClassLoader cl = getClass().getClassLoader();
                    Enumeration<URL> e = cl.getResources(trie);
                    if (!e.hasMoreElements()) {
                        continue;
                    }
                    List<URL> resources = new LinkedList<URL>();
                    while (e.hasMoreElements()) {
                        resources.add(e.nextElement());
                    }
                    request.setAttribute("resources", resources);
                    // Replaces the request value with the spelling that actually matched, so the
                    // view shows the path that was found rather than what was typed.
                    resource = trie;
                    break;
                }
            }
            // When nothing matched, or no resource parameter was given, resources stays unset;
            // resource then holds the original text, or an empty string for a missing parameter.
            request.setAttribute("resource", StringUtils.emptyIfNull(resource));
        }

        return mapping.findForward("view-status");
    }

    /**
     * Lists the process environment variables, sorted by name.
     */
    static final class EnvInfo implements Values {
        private final List<Values.Value> envVariables = new ArrayList<Values.Value>();

        EnvInfo() {
            // The TreeMap with CASE_INSENSITIVE_ORDER sorts the variables alphabetically
            // regardless of case. Names that differ only in case collapse into one entry, and the
            // one put last wins.
            Map<String, String> env = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
            env.putAll(System.getenv());
            for (Map.Entry<String, String> e : env.entrySet()) {
                envVariables.add(new ValueImpl(e.getKey(), e.getValue()));
            }
        }

        public String getName() {
            return "Envrionment Variables";
        }

        public Iterator<Values.Value> getValues() {
            return envVariables.iterator();
        }
    }

    /**
     * Checks the web application's files against checksum lists that components ship next to their
     * classes. The output has, per component, a header row, one row for each missing or modified
     * file, and a summary row.
     */
    static final class FileStatus implements Values {

        private final List<Values.Value> values = new ArrayList<Values.Value>();
        /**
         * getInstance throws NoSuchAlgorithmException from this field initialiser, which is why
         * the constructor has to declare that exception.
         */
        private final MessageDigest md5 = MessageDigest.getInstance("MD5");

        /**
         * All work happens here, so creating the object reads and hashes every listed file before
         * the page renders.
         */
        public FileStatus(ServletContext ctx) throws NoSuchAlgorithmException, IOException {
            process(ctx);
        }

        private void process(ServletContext ctx) throws IOException {
            for (TVCComponent component : TVCComponent.getComponents()) {
                // Class.getResourceAsStream with a relative name looks for files.ident in the
                // package of the component's own class. If it is absent the component is reported
                // as NOT CHECKED! with no summary row.
                InputStream in = component.getClass().getResourceAsStream("files.ident");
                if (in == null) {
                    values.add(new ValueImpl(component.getDisplayName(), "NOT CHECKED!"));
                } else {
                    Properties p = new Properties();
                    p.load(in);
                    in.close();
                    // Each property key is a path inside the servlet context and each value is the
                    // expected checksum text. The header row shows the number of entries, for
                    // example 12 resources.
                    values.add(new ValueImpl(component.getDisplayName(), String.format("%d resources", p.size())));

                    int missing = 0, modified = 0, ok = 0;

                    for (Map.Entry<Object, Object> e : p.entrySet()) {
                        String path = e.getKey().toString();
                        String md5Sum = e.getValue().toString();
                        in = ctx.getResourceAsStream(path);
                        // Paths are resolved through the servlet context, so they refer to files
                        // of the deployed web application, not to the class path.
                        if (in == null) {
                            values.add(new ValueImpl(path, "MISSING"));
                            missing++;
                        } else {
                            String actualMD5Sum = md5(in);
                            in.close();
                            if (!actualMD5Sum.equals(md5Sum)) {
                                values.add(new ValueImpl(path, "MODIFIED"));
                                modified++;
                            } else {
                                ok++;
                            }
                        }
                    }

                    // The summary row has an empty name so that it reads as a footer under the
                    // component's rows. For example, 10 entries with one missing and one modified
                    // file give OK=8, MODIFIED=1, MISSING=1.
                    values.add(new ValueImpl("", String.format("OK=%d, MODIFIED=%d, MISSING=%d", ok, modified, missing)));
                }
            }
        }

        /**
         * Reads the whole stream into memory and returns the digest as lowercase hex.
         * MessageDigest.digest resets the shared instance, so each call starts from a fresh state.
         */
        private String md5(InputStream in) throws IOException {
            md5.update(ByteBuffer.wrap(IOUtils.getBytes(in)));

            StringBuilder s = new StringBuilder();
            byte[] bytes = md5.digest();
            // Each byte is masked with 0xFF so that negative bytes become values from 0 to 255
            // before Integer.toHexString formats them.
            for (byte b : bytes) {
                s.append(Integer.toHexString(0xFF & b));
            }
            return s.toString();
        }

        public String getName() {
            return "Filestatus";
        }

        public Iterator<Values.Value> getValues() {
            return values.iterator();
        }
    }

    /**
     * Reports classes whose recorded versions do not match, through ClazzVer checks run over the
     * License class and over each component class.
     */
    static final class ClassModifications implements Values {
        private final List<Values.Value> values = new ArrayList<Values.Value>();

        ClassModifications() {
            // The callback only records problems: ok adds nothing, so an unchanged class set gives
            // an empty list and html shows No info.
            ClazzVer.Callback cb = new ClazzVer.Callback() {
                public void ok(String s) {
                }

                public void notfound(String s) {
                    values.add(new ValueImpl(s, "REMOVED"));
                }

                // Tries to show where the mismatching class was loaded from, so that a stray copy
                // on the class path can be found.
                public void mismatch(String s) {
                    // getClassLoader returns null for classes loaded by the bootstrap loader, so
                    // the system class loader is used as the fallback.
                    ClassLoader cl = MonitorStatusAction.class.getClassLoader();
                    if (cl == null) {
                        cl = ClassLoader.getSystemClassLoader();
                    }
                    String location = null;
                    // If the class file cannot be found, getResource returns null and toString
                    // throws. The catch leaves location null, and the row is then written as a
                    // plain MODIFIED.
                    try {
                        location = cl.getResource(String.format("%s.class", s.replace('.', '/'))).toString();
                    } catch (Exception ignore) {
                    }
                    if (location != null) {
                        values.add(new ValueImpl(s, String.format("MODIFIED (%s)", location)));
                    } else {
                        values.add(new ValueImpl(s, "MODIFIED"));
                    }

                }
            };

            // A missing ClazzVer for License is reported as a row instead of failing, and the
            // component checks below still run.
            ClazzVer ver = ClazzVer.find(License.class);
            if (ver == null) {
                values.add(new ValueImpl("License", "Not Found"));
            } else {
                ver.vfyAll(cb);
            }

            for (TVCComponent component : TVCComponent.getComponents()) {
                ver = ClazzVer.find(component.getClass());
                if (ver == null) {
                    values.add(new ValueImpl(component.getDisplayName(), "Not Found"));
                } else {
                    ver.vfyAll(cb);
                }
            }
        }

        public String getName() {
            return "Class Modifications";
        }

        public Iterator<Values.Value> getValues() {
            return values.iterator();
        }
    }

    /**
     * Lists the logger names that have a level set, and the log directory first when one is known.
     */
    static final class LoggingSettings implements Values {
        private final List<Values.Value> l = new ArrayList<Values.Value>();

        LoggingSettings() {
            File logDir = TVCLogManager.getLogDir();
            if (logDir != null) {
                l.add(new ValueImpl("Log directory", logDir.getAbsolutePath()));
            }

            // The enumeration is unchecked, so each element is cast to Logger before it is added.
            Enumeration<?> e = LogManager.getCurrentLoggers();
            while (e.hasMoreElements()) {
                add((Logger) e.nextElement());
            }
        }

        private void add(Logger logger) {
            // Loggers without an explicit level, which inherit one from a parent, return null here
            // and are left out.
            Level level = logger.getLevel();
            if (level != null) {
                l.add(new ValueImpl(logger.getName(), level.toString()));
            }
        }

        public String getName() {
            return "Log Levels";
        }

        public Iterator<Values.Value> getValues() {
            return l.iterator();
        }
    }

    /**
     * Snapshots the entries of one cache as rows, with each key turned into text and each value
     * kept as an object for generateHtml to render.
     */
    static final class CacheInfo implements Values {
        private final String name;
        private final List<Values.Value> l = new ArrayList<Values.Value>();

        CacheInfo(ObjectCache<?, ?> cache) {
            this.name = cache.getName();
            Iterator<?> itr = cache.map().entrySet().iterator();
            while (itr.hasNext()) {
                Map.Entry<?, ?> e = (Map.Entry<?, ?>) itr.next();
                String key = null;
                Object o = e.getKey();
                // String keys are used as they are; any other key goes through toString.
                if (o instanceof String) {
                    key = (String) o;
                } else {
                    key = o.toString();
                }
                Object value = e.getValue();
                l.add(new ValueImpl(key, value));
            }
        }

        public String getName() {
            return "Content of: " + name;
        }

        public Iterator<Values.Value> getValues() {
            return l.iterator();
        }
    }

    /**
     * Summarises every registered cache, one CacheInfoValue per cache, sorted by name.
     */
    static final class CachesInfo implements Values {
        private final List<Values.Value> l = new ArrayList<Values.Value>();

        CachesInfo() {
            Iterator<ObjectCache<?, ?>> itr = ObjectCache.getAll();
            while (itr.hasNext()) {
                ObjectCache<?, ?> cache = itr.next();
                l.add(new CacheInfoValue(cache));
            }

            // Sorting uses getName, which gives <no-name> for caches without a name, so those
            // entries sort under that placeholder text.
            Collections.sort(l, new Comparator<Values.Value>() {
                public int compare(Values.Value o1, Values.Value o2) {
                    return CompareUtils.compare(o1.getName(), o2.getName());
                }
            });
        }

        public String getName() {
            return "Cache Info";
        }

        public Iterator<Values.Value> getValues() {
            return l.iterator();
        }
    }

    /**
     * One row of the cache summary; it keeps the id and size so that writeValue can link the name
     * to the cache's contents.
     */
    private static final class CacheInfoValue implements Values.Value {

        private final int size;
        private final String name;
        private final int cacheId;
        private final String type;

        public CacheInfoValue(ObjectCache<?, ?> cache) {
            size = cache.size();
            name = cache.getName();
            cacheId = cache.getId();
            String type;
            // The checks run in order, NONE before SOFT, so a cache for which both isNone and
            // isSoft return true is labelled <NONE>; anything that is neither is labelled
            // <STRONG>.
            if (cache.isNone()) {
                type = "<NONE>";
            } else if (cache.isSoft()) {
                type = "<SOFT>";
            } else {
                type = "<STRONG>";
            }
            this.type = type;
        }

        public String getName() {
            return name != null ? name : "<no-name>";
        }

        public int getCacheId() {
            return cacheId;
        }

        public int getSize() {
            return size;
        }

        public String getType() {
            return type;
        }

        public Object getValue() {
            return String.format("Size: %d, Type: %s", getSize(), getType());
        }
    }

    /**
     * Collects database system settings, server and driver details, installed application versions
     * and the active user count.
     */
    static final class ENOVIASettings implements Values {

        private final List<Values.Value> enoviaSettings = new ArrayList<Values.Value>();

        ENOVIASettings() {
            SystemSettings ss = SystemSettings.getInstance();

            // These flags come from the cached SystemSettings and need no server round trip, so
            // they are listed even if the server queries below fail.
            add("Decimal Symbol", Character.valueOf(ss.getDecimalSymbol()).toString());
            add("Case Sensitive", Boolean.toString(ss.isCaseSensitive()));
            add("DB Server Timezone From DB", Boolean.toString(ss.isDbServerTimezoneFromDb()));
            add("Empty Names Allowed", Boolean.toString(ss.isEmptyNameAllowed()));
            add("History Enabled", Boolean.toString(ss.isHistoryEnabled()));
            add("Persist Foreign IDs", Boolean.toString(ss.isPersistentForeignIds()));
            add("Privileged Business Admin", Boolean.toString(ss.isPrivilegedBusinessAdmin()));
            add("Tidy Files", Boolean.toString(ss.isTidyFiles()));
            add("Update Sets on Vault Change", Boolean.toString(ss.isUpdateSetsOnVaultChange()));

            // Any exception in this block is swallowed. Rows added before the failure stay in the
            // list and the rest of the block is skipped silently, but the application rows and the
            // user count below are still added.
            ServerVersion sv = null;
            Context ctx = null;
            try {
                ctx = TxManager.getLocalTxContext().getContext();
                sv = new ServerVersion();
                sv.open(ctx);
                add("Host", sv.getHost(ctx));
                add("Server Type", sv.getServerType(ctx));
                add("User", sv.getUser(ctx));
                add("ENOVIA Version", sv.getVersion(ctx));
                add("ENOVIA Version (Internal)", MxVersion.current().toString());
                add("Database Driver Name", sv.getDatabaseDriverName(ctx));
                add("Database Driver Version", sv.getDatabaseDriverVersion(ctx));
                add("Database Server Name", sv.getDatabaseServerName(ctx));
                add("Database Server Version", sv.getDatabaseServerVersion(ctx));
            } catch (Exception ignore) {
            } finally {
                // close is attempted only when both the version object and the context were
                // obtained. A failure while closing is ignored so that the page still renders.
                if (sv != null && ctx != null) {
                    try {
                        sv.close(ctx);
                    } catch (Exception ignore) {
                    }
                }
            }

            for (AppInfo appInfo : AppInfo.getInstalled()) {
                add(appInfo.getName(), appInfo.getVersion().toString());
            }

            // The active user count is added last. An exception thrown here is not caught and
            // leaves the constructor.
            add("Count", Integer.toString(PersonInfo.getActiveUserCount()));
        }

        /**
         * Any null value is shown as N/A, so a server call that returns null still yields a row.
         */
        private void add(String name, String value) {
            if (value == null) {
                value = "N/A";
            }
            enoviaSettings.add(new ValueImpl(name, value));
        }

        public String getName() {
            return "Matrix Information";
        }

        public Iterator<Values.Value> getValues() {
            return enoviaSettings.iterator();
        }
    }

    /**
     * Lists the JVM system properties in the order the Properties enumeration returns them,
     * without sorting, unlike the environment list.
     */
    static final class JavaSystemSettings implements Values {
        private final List<Values.Value> systemSettings = new ArrayList<Values.Value>();

        JavaSystemSettings() {
            Properties sysProps = System.getProperties();
            // Each key is cast to String, which matches how System properties are normally set.
            Enumeration<?> e = sysProps.keys();
            while (e.hasMoreElements()) {
                String key = (String) e.nextElement();
                String value = sysProps.getProperty(key);
                systemSettings.add(new ValueImpl(key, value));
            }
        }

        public String getName() {
            return "Java System Information";
        }

        public Iterator<Values.Value> getValues() {
            return systemSettings.iterator();
        }
    }

    /**
     * Describes one component: identity and version, class location, build date, license state,
     * action configuration, its declared system properties, and any extra entries the component
     * adds itself.
     */
    static final class ComponentSettings implements Values {
        private final List<Values.Value> componentSettings = new ArrayList<Values.Value>();
        private final String name;

        ComponentSettings(TVCComponent component) {
            this.name = component.getDisplayName();

            add("Name", component.getName());
            add("Description", component.getDescription());
            add("Display Name", component.getDisplayName());
            add("Major Version", component.getMajorVersion());
            add("Minor Version", component.getMinorVersion());
            add("Patch Version", component.getPatchVersion());
            add("Version String", component.getVersionString());

            add("Location", getClassLocation(component));

            // A build date of 0 or less is treated as unknown, and the row is omitted.
            if (component.getBuildDate() > 0L) {
                add("Build Date", DateUtils.formatISO8601Date(component.getBuildDate()));
            }
            add("String Resource", component.getStringResourceName());

            if (component.isLicenseValid()) {
                add("License Valid", "Yes");
                add("License Type", component.getLicenseType());
                add("License Expiracy Date", component.getLicenseExpiracyDate());
                add("License Expires in (days)", component.getLicenseExpiresIn());
            } else {
                add("License Valid", "NO");
            }

            // The map carries both the URL, which may be null, and an Available flag. generateHtml
            // renders it as a nested table, with a null URL shown as null.
            URL configURL = component.getActionConfigURL();
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("Name", configURL);
            map.put("Available", configURL != null);
            add("Action Configuration", map);

            // Build the name of the public class reflecting the TVC system settings
            String className = component.getClass().getName();
            // Looks for a class named TVCSystemProperties in the component's package. For example,
            // a component class a.b.Comp leads to a.b.TVCSystemProperties; a class in the default
            // package gives plain TVCSystemProperties.
            className = className.substring(0, className.lastIndexOf('.') + 1) + "TVCSystemProperties";
            Field[] fields = null;
            Map<String, Field> defaultFields = new HashMap<String, Field>();
            try {
                Class<?> c = Class.forName(className);
                fields = c.getDeclaredFields();
                for (Field field : fields) {
                    String n = field.getName();
                    // A field whose name ends in _DEFAULT holds the default for the field named
                    // without that suffix. For example, FOO_DEFAULT is stored under FOO, because
                    // the substring drops the 8 characters of _DEFAULT.
                    if (n.endsWith("_DEFAULT")) {
                        defaultFields.put(n.substring(0, n.length() - 8), field);
                    }
                }
            } catch (Exception ignore) {
            }

            SystemProperties props = new SystemProperties();
            TVCSystem system = TVCSystem.getInstance();
            // fields stays null when the class is missing or cannot be read, and then this loop
            // does not run at all.
            for (int i = 0; fields != null && i < fields.length; i++) {
                Field field = fields[i];
                String fieldName = field.getName();
                if (!fieldName.endsWith("_DEFAULT")) {
                    Field defaultField = defaultFields.get(fieldName);
                    try {
                        // note, this only works for public static fields.
                        Object obj = field.get(null);
                        if (obj instanceof String) {
                            String name = (String) obj;
                            SystemProperty prop = new SystemProperty(name);
                            // The tvc.core.password property is skipped entirely, so neither its
                            // value nor its default reaches the page.
                            if (!name.equals("tvc.core.password")) {
                                Object value = system.getProperty(name);
                                if (value != null) {
                                    value = value.toString();
                                    if (value != null) {
                                        prop.setValue(value.toString());
                                    }
                                }
                                if (defaultField != null) {
                                    value = defaultField.get(null);
                                    if (value != null) {
                                        prop.setDefaultValue(value.toString());
                                    }
                                }
                                props.add(prop);
                            }
                        }
                    } catch (Exception ignore) {
                    }
                }
            }
            // The properties table is added only when at least one property was collected.
            if (!props.isEmpty()) {
                add("System Properties", props);
            }
            // Allow the component to return additional info...
            component.addComponentInformation(new TVCComponent.ComponentInformation() {
                // Entries with a null name or value are dropped; everything else is appended after
                // the built-in rows, in the order the component supplies it.
                public void set(String name, Object value) {
                    if (name == null || value == null) {
                        return;
                    }
                    add(new ValueImpl(name, value));
                }
            });
        }

        /**
         * Resolves the component's class file as an absolute resource. The resulting URL shows
         * where the class was loaded from, and it is null when the file cannot be found.
         */
        private URL getClassLocation(TVCComponent component) {
            return getClass().getResource("/" + component.getClass().getName().replace('.', '/') + ".class");
        }

        public String getName() {
            return name;
        }

        /**
         * Null dates become N/A; other dates are written in ISO 8601 date form.
         */
        private void add(String name, Date value) {
            add(name, value != null ? DateUtils.formatISO8601Date(value) : "N/A");
        }

        private void add(String name, int value) {
            add(name, Integer.valueOf(value));
        }

        /**
         * The name/value overloads all end here. Values stay as objects, so generateHtml decides
         * how to render each one by its type.
         */
        private void add(String name, Object value) {
            add(new ValueImpl(name, value));
        }

        private void add(ValueImpl componentSetting) {
            componentSettings.add(componentSetting);
        }

        public Iterator<Values.Value> getValues() {
            return componentSettings.iterator();
        }
    }

    /**
     * A distinct list type, so that generateHtml can render it as a Name, Value and Default Value
     * table instead of a plain list.
     */
    private static final class SystemProperties extends ArrayList<SystemProperty> {
        private static final long serialVersionUID = 1L;

        private SystemProperties() {
        }
    }

    /**
     * One property name with its current and default values. A null value or default reads as
     * <unspecified> through the getters.
     */
    private static final class SystemProperty {
        private String name;
        private String value;
        private String defaultValue;

        private SystemProperty() {
        }

        private SystemProperty(String name) {
            this.name = name;
        }

        private String getName() {
            return name;
        }

        private String getDefaultValue() {
            return defaultValue != null ? defaultValue : "<unspecified>";
        }

        private void setDefaultValue(String defaultValue) {
            this.defaultValue = defaultValue;
        }

        private String getValue() {
            return value != null ? value : "<unspecified>";
        }

        private void setValue(String value) {
            this.value = value;
        }

        /**
         * Only a property that has a value, and whose value compares differently from its default,
         * counts as changed; html then shows that value in bold.
         */
        private boolean isChanged() {
            return value != null && CompareUtils.compare(value, defaultValue) != 0;
        }
    }

    /**
     * Immutable name/value pair used by all the Values implementations except the cache summary.
     */
    private static final class ValueImpl implements Values.Value {
        private final String name;
        private final Object value;

        private ValueImpl(String name, Object value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public Object getValue() {
            return value;
        }
    }

    /**
     * Generate HTML code representing the status information requested.
     */
    public static String html(HttpServletRequest request) {
        // Expects the info attribute to hold a Values object set by performPrivileged. When it is
        // absent, html receives null and renders No info.
        return html((Values) request.getAttribute("info"));
    }

    /**
     * Generate HTML code from the given values. If there are no values,
     * a "No info" paragraph is emitted.
     */
    static String html(Values v) {
        // The HtmlWriter writes into a StringWriter, so the markup is returned as one string
        // rather than streamed into the response.
        StringWriter sw = new StringWriter();
        HtmlWriter w = HtmlWriterFactory.newWriter(sw);

        // A null Values object, or one with no entries, falls through to the No info paragraph.
        Iterator<Values.Value> itr = v != null ? v.getValues() : null;
        if (itr != null && itr.hasNext()) {
            w.startElement("table").addAttribute("cellspacing", 2).addAttribute("cellpadding", 2);

            int i = 0;
            while (itr.hasNext()) {
                Values.Value value = itr.next();
                // Rows alternate between even and odd classes, starting with even for the first
                // row, so they can be striped.
                writeValue(w, value, (i % 2 == 0) ? "even" : "odd");
                i++;
            }

            w.endElement("table");
        } else {
            w.startElement("p").addText("No info").endElement("p");
        }

        return sw.toString();
    }

    /**
     * Renders one value by its runtime type, recursing for containers. The order of the checks
     * matters: SystemProperties is also a List, so its own branch must come before the List branch
     * or it would render as a plain list.
     */
    private static void generateHtml(HtmlWriter w, Object value) {
        // The pieces returned by StringUtils.split are joined with br elements, so multi-line text
        // keeps its breaks.
        if (value instanceof String) {
            String[] s = StringUtils.split((String) value, "\r\n");
            for (int i = 0; i < s.length; i++) {
                if (i > 0) {
                    w.startElement("br");
                }
                w.addText(s[i]);
            }
        } else if (value instanceof Boolean) {
            w.addText(((Boolean) value).booleanValue() ? "True" : "False");
        } else if (value instanceof Integer) {
            w.addText(value.toString());
        } else if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            w.startElement("table").addAttribute("border", 0);
            w.addAttribute("cellpadding", 2);
            Iterator<?> i = map.entrySet().iterator();
            while (i.hasNext()) {
                Map.Entry<?, ?> e = (Map.Entry<?, ?>) i.next();
                w.startElement("tr");
                w.startElement("td");
                w.addAttribute("class", "value");
                // Map keys are cast to String, so this branch expects maps with String keys, like
                // the one ComponentSettings builds.
                w.addText((String) e.getKey());
                w.endElement("td");
                w.startElement("td");
                w.addAttribute("class", "value");
                generateHtml(w, e.getValue());
                w.endElement("td").endElement("tr");
            }
            w.endElement("table");
        } else if (value instanceof Values.Value) {
            w.startElement("table").addAttribute("border", 0).addAttribute("cellpadding", 2);
            writeValue(w, (Values.Value) value, null);
            w.endElement("table");
        } else if (value instanceof SystemProperties) {
            SystemProperties props = (SystemProperties) value;
            w.startElement("table").addAttribute("border", 1);
            w.addAttribute("cellpadding", 2).addAttribute("cellspacing", 0);
            w.addAttribute("id", "systemprops");

            w.startElement("thead");
            w.startElement("tr").startElement("th");
            w.addText("Name").endElement("th").startElement("th");
            w.addText("Value").endElement("th").startElement("th");
            w.addText("Default Value").endElement("th").endElement("tr");
            w.endElement("thead");

            w.startElement("tbody");
            for (SystemProperty prop : props) {
                w.startElement("tr");
                w.startElement("td").addAttribute("class", "value");
                w.addText(prop.getName());
                w.endElement("td");
                w.startElement("td").addAttribute("class", "value");
                // The current value is bolded only when it differs from the default.
                if (prop.isChanged()) {
                    w.addAttribute("style", "font-weight:bold;");
                }
                w.addText(prop.getValue());
                w.endElement("td");
                w.startElement("td").addAttribute("class", "value");
                w.addText(prop.getDefaultValue());
                w.endElement("td");
                w.endElement("tr");
            }
            w.endElement("tbody");

            w.endElement("table");
        } else if (value instanceof List) {
            generateHtml(w, ((List<?>) value).iterator());
        } else if (value instanceof Iterator) {
            w.startElement("table").addAttribute("border", 0);
            w.addAttribute("cellpadding", 2);
            Iterator<?> i = (Iterator<?>) value;
            while (i.hasNext()) {
                w.startElement("tr");
                w.startElement("td");
                w.addAttribute("class", "value");
                generateHtml(w, i.next());
                w.endElement("td").endElement("tr");
            }
            w.endElement("table");
        } else {
            // Anything not matched above, URLs for example, is rendered with toString, and null
            // becomes the text null.
            w.addText(value == null ? "null" : value.toString());
        }
    }

    /**
     * Writes one table row: the name in the first cell, and the value rendered through
     * generateHtml in the second. className may be null, in which case the row gets no class
     * attribute.
     */
    private static void writeValue(HtmlWriter w, Values.Value value, String className) {
        Values.Value v = value;
        w.startElement("tr");
        if (className != null) {
            w.addAttribute("class", className);
        }
        w.startElement("td");
        w.addAttribute("class", "value");
        if (value instanceof CacheInfoValue) {
            boolean link;
            CacheInfoValue civ = (CacheInfoValue) value;
            // Only caches that hold entries get a link, since an empty cache would have nothing to
            // show; the link calls viewCache on the page with the cache's id.
            link = civ.getSize() > 0;
            if (link) {
                int cacheId = civ.getCacheId();
                w.startElement("a").addAttribute("href",
                                                 String.format("javascript:viewCache(%d);", cacheId));
            }
            w.addText(v.getName());
            if (link) {
                w.endElement("a");
            }
        } else {
            w.addText(v.getName());
        }
        w.endElement("td");
        w.startElement("td");
        w.addAttribute("class", "value");
        generateHtml(w, v.getValue());
        w.endElement("td").endElement("tr");
    }

    /**
     * A titled set of name/value rows. getValues may be consumed only once per iterator, and every
     * implementation here returns a fresh iterator over a list it built beforehand.
     */
    interface Values {
        String getName();

        Iterator<Value> getValues();

        interface Value {
            String getName();

            Object getValue();
        }
    }

}
