/*
 * Holds the state of one report request that concrete report types share: an id and creation time
 * fixed at construction, source object references, settings, output format, stylesheet, table name
 * and the processing pieces (preprocessor, converter, output handlers and post-processors). init
 * copies values from a ReportDef and the Environment, builds output handlers and post-processors
 * through their factories, then calls the afterInit hook. createReport passes the report to its
 * own Enqueuer, or to the default one. handleParameters sends request parameters to the format,
 * the table name and stylesheet, transform properties, the locale or plain settings. Most
 * accessors are synchronized on the instance, so they share one lock with the state they read and
 * write.
 */
package com.lantato.tvc.reportgenerator.impl;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.DateUtils;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.io.FileUtils;
import com.lantato.tvc.core.util.KeyGenerator;
import com.lantato.tvc.core.util.ObjectUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.i18n.I18nUtils;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.reportgenerator.ContextProvider;
import com.lantato.tvc.reportgenerator.ContextProviderImpl;
import com.lantato.tvc.reportgenerator.Converter;
import com.lantato.tvc.reportgenerator.DataExtractor;
import com.lantato.tvc.reportgenerator.Enqueuer;
import com.lantato.tvc.reportgenerator.Format;
import com.lantato.tvc.reportgenerator.ObjectRef;
import com.lantato.tvc.reportgenerator.Report;
import com.lantato.tvc.reportgenerator.ReportDef;
import com.lantato.tvc.reportgenerator.ReportSettings;
import com.lantato.tvc.reportgenerator.Type;
import com.lantato.tvc.reportgenerator.concurrent.Handle;
import com.lantato.tvc.reportgenerator.convert.FOConverter;
import com.lantato.tvc.reportgenerator.convert.XFCConverter;
import com.lantato.tvc.reportgenerator.convert.XSLTConverter;
import com.lantato.tvc.reportgenerator.def.impl.mx.SchemaConstants;
import com.lantato.tvc.reportgenerator.output.OutputHandler;
import com.lantato.tvc.reportgenerator.output.OutputHandlerFactory;
import com.lantato.tvc.reportgenerator.postprocess.PostProcessor;
import com.lantato.tvc.reportgenerator.postprocess.PostProcessorFactory;
import com.lantato.tvc.reportgenerator.preprocess.PreProcessor;
import com.lantato.tvc.reportgenerator.util.DateUtilities;
import com.lantato.tvc.reportgenerator.util.Debugger;
import com.lantato.tvc.reportgenerator.util.ReportMacroResolver;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Abstract implemention of the single Report interface.
 */
public abstract class ReportBase implements Report, Serializable, Debugger.Debuggable {

  private static final long serialVersionUID = 1;

  private static final Logger logger = Logger.getLogger(ReportBase.class);
  /**
   * Shared by all instances; each constructor call takes the next key from it to build the report
   * id.
   */
  private static final KeyGenerator GEN = KeyGenerator.newInstance(5);

  private final String id;

  private String name;
  private final Date created;

  /**
   * When set, getOutputHandlers, getConverter and getPostProcessors return null instead of the
   * configured objects.
   */
  private boolean disableOutputHandlers;
  private boolean disableConverter;
  private boolean disablePostProcessors;

  private ContextProvider contextProvider;

  private ObjectRef def;

  private final ReportSettings settings = new ReportSettings();
  private final List<ObjectRef> objectReferences = new ArrayList<ObjectRef>();

  private String tableName, styleSheet;

  private OutputHandler[] outputHandlers;
  private PostProcessor[] postProcessors;
  private Format format;
  private String fileName, contentType;
  /**
   * Transient, so these are not serialized: after deserialization both are null, and createReport
   * then falls back to the default enqueuer.
   */
  private transient PreProcessor preProcessor;
  private transient Enqueuer enqueuer;

  /**
   * Construct and initialize this instance.
   */
  public ReportBase() {
    // The id is the "tvc-report-" prefix plus the next generator key, and it is final, so it never
    // changes for this instance.
    id = "tvc-report-"+GEN.next();
    created = new Date();
  }

  @Override
  public synchronized Handle createReport() throws TVCException {
    // The field is read once into a local, so the null check and the enqueue call use the same
    // value.
    Enqueuer enqueuer = this.enqueuer;
    if (enqueuer == null) {
      enqueuer = Enqueuer.defaultEnqueuer;
    }
    return enqueuer.enqueue(this);
  }

  @Override
  public synchronized void setEnqueuer(Enqueuer enqueuer) {
    this.enqueuer = enqueuer;
  }

  public synchronized void init(Environment env, ReportDef def) throws TVCException {
    // With a null def, name, def, settings, preProcessor, tableName, styleSheet and format keep
    // their current values, which are null on a fresh instance.
    contextProvider = ContextProviderImpl.create(env);
    if (def != null) {
      name = def.getDisplayName(env.getLocale());
      this.def = def.toRef(env.getLocale());
      settings.putAll(def.getSettings()); // copy report settings
      preProcessor = def.createPreProcessor();
      tableName = def.getTableName();
      styleSheet = def.getStylesheet();
      format = Format.create(this, def);
    }
    // The factories are called only after the definition values have been copied in, so any
    // settings or format they read from this report are already filled.
    outputHandlers = OutputHandlerFactory.getInstance().create(this);
    postProcessors = PostProcessorFactory.getInstance().create(this);

    // A null suite or suite directory from the environment leaves the matching setting untouched
    // rather than storing null.
    String s = env.getRegisteredSuite();
    if (s != null) {
      // Leave this value behind
      getSettings().setSetting("suiteKey", s);
    }

    s = env.getSuiteDirectory();
    if (s != null) {
      // Leave this value behind
      getSettings().setSetting("SuiteDirectory", s);
    }

    // Runs last, so subclasses see every base field already set.
    afterInit(env, def);
  }

  /**
   * Hook for subclasses; the base version does nothing.
   */
  protected void afterInit(Environment env, ReportDef def) throws TVCException {
    // Do nothing.
  }

  @Override
  public String getId() {
    return id;
  }

  @Override
  public String getName() {
    // name stays null when init had no def; the fallback is the file name, which getFileName
    // builds lazily.
    if (name != null) {
      return name;
    } else {
      return getFileName();
    }
  }

  @Override
  public ObjectRef getReportDef() {
    return def;
  }

  @Override
  public Date getCreateDate() {
    return created;
  }

  @Override
  public PreProcessor getPreProcessor() {
    return preProcessor;
  }

  protected void setPreProcessor(PreProcessor preProcessor) {
    this.preProcessor = preProcessor;
  }

  public synchronized String getTableName() {
    return tableName;
  }

  public synchronized void setTableName(String tableName) {
    this.tableName = tableName;
  }

  @Override
  public synchronized String getStyleSheet() {
    return styleSheet;
  }

  public synchronized void setStyleSheet(String styleSheet) {
    this.styleSheet = styleSheet;
  }

  @Override
  public abstract DataExtractor getDataExtractor();

  @Override
  public synchronized void setDisableConverter(boolean disable) {
    this.disableConverter = disable;
  }

  public synchronized boolean isConverterDisabled() {
    return disableConverter;
  }

  @Override
  public synchronized Converter getConverter() {
    // Selection order: disabled gives null; then a custom class named in the settings; then no
    // stylesheet gives null; then the format type. Example: no custom class, stylesheet "x.xsl"
    // and a PDF format give FOConverter. A null format or an unlisted type gives null.
    if (isConverterDisabled()) {
      return null;
    }
    String className = getSettings().getConverterClassName();
    if (!StringUtils.isOnlyWhitespaceOrEmpty(className)) {
      // A null result counts as failure: a warning is logged and selection goes on with the
      // built-in converters instead of throwing.
      Converter c = (Converter) ObjectUtils.createInstance(className, Converter.class);
      if (c != null) {
        return c;
      } else {
        logger.warn(String.format("Unable to create custom converter class (%s)", className));
      }
    }
    //-- If no stylesheet then, return immediately.
    if (StringUtils.isOnlyWhitespaceOrEmpty(getStyleSheet())) {
      return null;
    }
    //-- Choose a converter based on current output format.
    Format fmt = getFormat();
    if (fmt != null) {
      Type type = fmt.getType();
      switch(type) {
      case RTF:
      case DOCX:
      case ODT:
      case WML:
        return XFCConverter.getInstance();
      case PDF:
      case TXT:
      case PS:
      case SVG:
      case PCL:
        return FOConverter.getInstance();
      case XML:
      case HTML:
        return XSLTConverter.getInstance();
      }
    }
    return null; // No converter found or defined.
  }

  public synchronized void setContextProvider(ContextProvider provider) {
    this.contextProvider = provider;
  }

  @Override
  public synchronized ContextProvider getContextProvider() {
    return contextProvider;
  }

  @Override
  public synchronized Format getFormat() {
    return format;
  }

  public synchronized void setFormat(Format format) {
    // Null is rejected here because getConverter, getContentType and handleParameters read the
    // format.
    if (format == null) {
      throw new NullPointerException();
    }
    this.format = format;
  }

  @Override
  public synchronized void setContentType(String contentType) {
    this.contentType = contentType;
  }

  @Override
  public synchronized String getContentType() {
    // An explicit content type wins; otherwise the format's content type is used; with neither,
    // the result is null.
    if (contentType == null) {
      Format fmt = getFormat();
      if (fmt != null) {
        return fmt.getContentType();
      }
    }
    return contentType;
  }

  @Override
  public synchronized void setFileName(String fileName) {
    this.fileName = fileName;
  }

  @Override
  public synchronized String getFileName() {
    // Computed once and cached, so later changes to settings or format don't alter it unless
    // setFileName(null) clears the cache.
    if (fileName == null) {
      fileName = parseFileName(this);
    }
    return fileName;
  }

  @Override
  public synchronized void addSourceObject(String objectId) throws TVCException {
    addSourceObject(ObjectRef.create(objectId));
  }

  @Override
  public synchronized void addSourceObject(ObjectRef objectRef) {
    // Duplicates by equals are ignored, so the list keeps unique references in insertion order;
    // the first one added is what getSourceObject returns.
    if (objectRef == null) {
      throw new NullPointerException();
    }
    if (!objectReferences.contains(objectRef)) {
      objectReferences.add(objectRef);
    }
  }

  @Override
  public synchronized int getSourceObjectCount() {
    return objectReferences.size();
  }

  @Override
  public synchronized boolean hasSourceObject() {
    return !objectReferences.isEmpty();
  }

  @Override
  public synchronized ObjectRef getSourceObject() {
    if (objectReferences.isEmpty()) {
      return null;
    } else {
      return objectReferences.get(0);
    }
  }

  @Override
  public synchronized Iterator<ObjectRef> getSourceObjects() {
    // Returns the iterator of the live list, not a copy; its remove changes the report's sources,
    // which removeSourceObject relies on.
    return objectReferences.iterator();
  }

  @Override
  public synchronized void removeSourceObjects() {
    objectReferences.clear();
  }

  @Override
  public synchronized ObjectRef removeSourceObject(String id) {
    // Only the first reference whose id matches is removed and returned.
    Iterator<ObjectRef> itr = getSourceObjects();
    while(itr.hasNext()) {
      ObjectRef ref = itr.next();
      if (ref.getId().equals(id)) {
        itr.remove();
        return ref;
      }
    }
    return null; // no object found
  }

  @Override
  public synchronized ReportSettings getSettings() {
    return settings;
  }

  @Override
  public synchronized void setDisableOutputHandlers(boolean disable) {
    this.disableOutputHandlers = disable;
  }

  public synchronized boolean isOutputHandlersDisabled() {
    return disableOutputHandlers;
  }

  public synchronized boolean hasOutputHandler() {
    if (isOutputHandlersDisabled()) {
      return false;
    }
    // True only when handlers are not disabled and the array exists and is non-empty.
    return outputHandlers != null && outputHandlers.length > 0;
  }

  @Override
  public synchronized OutputHandler[] getOutputHandlers() {
    // Disabled handlers give null even when handlers exist, so callers must handle null.
    if (isOutputHandlersDisabled()) {
      return null;
    }
    return outputHandlers;
  }

  @Override
  public synchronized void setDisablePostProcessors(boolean disable) {
    this.disablePostProcessors = disable;
  }

  public synchronized boolean isPostProcessorsDisabled() {
    return disablePostProcessors;
  }

  @Override
  public synchronized PostProcessor[] getPostProcessors() {
    // Reads the flag directly, with the same effect as isPostProcessorsDisabled.
    if (disablePostProcessors) {
      return null;
    }
    return this.postProcessors;
  }

  @Override
  public synchronized Locale getLocale() {
    ContextProvider prov = getContextProvider();
    // Null when there is no context provider, for example before init.
    return prov != null ? prov.getLocale() : null;
  }

  @Override
  public synchronized void handleParameters(String name, String[] values) {
    // A blank name throws; null values become an empty array, so the runtime branch below sees a
    // length of 0.
    if (StringUtils.isOnlyWhitespaceOrEmpty(name)) {
      throw new NullPointerException("name can not be null!");
    }
    if (values == null) {
      values = StringUtils.EMPTY_STRING_ARRAY;
    }
    if (logger.isDebugEnabled()) {
      logger.debug(String.format("Handling parameter [name=%s, values={%s}]",
                                                           name, StringUtils.concat(values, ",")));
    }
    // The lowercased copy is used only for prefix matching, so "RUNTIME.x" also matches, while
    // substring cuts the original name by prefix length (8, 12 or 10). Example:
    // "Runtime.tableName" with value "Parts" gives name "tableName" and calls
    // setTableName("Parts").
    final String prefix = name.toLowerCase();
    if (prefix.startsWith("runtime.")) {
      name = name.substring(8).trim();
      // Only the first value is used; with no value, or a null first value, the parameter is
      // silently ignored.
      String value = values.length > 0 ? values[0] : null;
      if (value != null) {
        // Util.equals accepts the symbolic name, its resolved name or the literal parameter name;
        // contentType matches only its literal name. These branches need a non-null format.
        if (Util.equals(SchemaConstants.displayedOutputFormat, "displayedOutputFormat", name)) {
          getFormat().setName(value);
        } else if (Util.equals(SchemaConstants.outputFormat, "outputFormat", name)) {
          getFormat().setType(Type.toType(value));
        } else if (Util.equals(SchemaConstants.tableName, "tableName", name)) {
          setTableName(value);
        } else if (Util.equals(SchemaConstants.stylesheet, "stylesheet", name)) {
          setStyleSheet(value);
        } else if ("contentType".equals(name)) {
          getFormat().setContentType(value);
        } else if (!handleRuntimeParameter(name, value)) {
          logger.warn(String.format("Unhandled runtime parameter: '%s' (value=%s)", name, value));
        }
      }
    } else if (prefix.startsWith("transformer.")) { // Add transform properties
      name = name.substring(12).trim();
      if (!StringUtils.isOnlyWhitespaceOrEmpty(name)) {
        // The first value becomes the transform property; a name that is blank after the prefix is
        // dropped.
        getSettings().setTransformProperty(name, values[0]);
      }
    } else if (prefix.equals("locale")) {
      ContextProvider cp = getContextProvider();
      if (cp != null) {
        // The first value is parsed, with the provider's current locale passed as the second
        // argument; without a provider nothing changes.
        cp.setLocale(I18nUtils.parseLocale(values[0], cp.getLocale()));
      }
    } else {
      // Every other parameter is stored as a setting with all its values, after "convprops." is
      // stripped: "convprops.pageSize" becomes the setting "pageSize". "createAsSuperUser" is
      // never stored.
      if (prefix.startsWith("convprops.")) { // strip convprops
        name = name.substring(10).trim();
      }
      if (!StringUtils.isOnlyWhitespaceOrEmpty(name)) {
        // Don't add internal parameter
        if (!name.equals("createAsSuperUser")) {
          getSettings().set(name, values);
        }
      }
    }
  }

  /**
   * Handle custom runtime parameter.
   * @param name  the name of the run-time parameter
   * @param value the value of the run-time parameter
   * @return true if the parameter had been handled.
   */
  protected boolean handleRuntimeParameter(String name, String value) {
    // The base version handles nothing, so every unmatched runtime parameter is logged as
    // unhandled.
    return false;
  }

  @Override
  public boolean isSerializable() {
    // Subclasses may override this; TableBeanReport returns false.
    return true;
  }

  @Override
  public String toString() {
    // Debugger.debug calls back into debug below, so toString takes the instance lock.
    return Debugger.debug(this);
  }

  @Override
  public synchronized void debug(Debugger d) {
    d.start("Report");
    d.add("id", id);
    d.add("created", DateUtils.formatISO8601DateTime(created));
    // getFileName may build and cache the file name as a side effect of debugging.
    d.add("fileName", getFileName());
    d.add("className", this.getClass().getName()); // Add the real class

    d.add("tableName", getTableName());
    d.add("stylesheet", getStyleSheet());
    d.add("preProcessor", getPreProcessor());

    d.add("disableOutputHandlers", isOutputHandlersDisabled());
    d.add("disableConverter", isConverterDisabled());

    d.add("definition-object", getReportDef());

    d.start("source-objects");
    // Iterates the field directly under the lock this method already holds.
    Iterator<ObjectRef> itr = objectReferences.iterator();
    while(itr.hasNext()) {
      d.add("source-object", itr.next());
    }
    d.end(); // end source-objects

    // When handlers are disabled this is null and the section is left out; only enabled handlers
    // are listed.
    OutputHandler[] oh = getOutputHandlers();
    if (oh != null && oh.length > 0) {
      d.start("outputHandlers");
      for (OutputHandler element : oh) {
        if (element.isEnabled()) {
          d.add("className", element.getClass().getName());
        }
      }
      d.end(); // end outputHandlers
    }

    d.add("contextRef", contextProvider);
    d.add("format", format);

    d.add("settings", settings);

    // Subclass additions are written before the closing end of the Report element.
    debugOther(d);
    d.end(); // end Report
  }

  /**
   * <p>Add additional content to the debugger before {@link Debugger#end()} is called.</p>
   *
   * @see Debugger.Debuggable#debug(Debugger)
   */
  protected void debugOther(Debugger d) {
  }

  /**
   * The name is the prefix with macros resolved, or "report_" plus the creation date-time, then a
   * dot unless the suffix starts with one, then the resolved suffix, else the format's default
   * extension, else "unknown". Example: no prefix and suffix ".xml" give "report_<date-time>.xml"
   * with no extra dot. FileUtils.validate gets the whole result.
   */
  private static String parseFileName(Report report) {
    StringBuffer fileName = new StringBuffer();
    ReportSettings settings = report.getSettings();
    String s = ReportMacroResolver.resolve(report, settings.getFileNamePrefix());
    if (s != null) {
      fileName.append(s);
    } else {
      // Default file name: "report_" followed by the creation date and time
      fileName.append("report_").append(DateUtilities.createdDateTime(report, true));
    }
    s = ReportMacroResolver.resolve(report, settings.getFileNameSuffix());
    Format f = report.getFormat();
    if (s == null && f != null) {
      s = f.getType().getDefaultExtension();
    }
    if (s == null) {
      s = "unknown";
    }
    if (!s.startsWith(".")) {
      fileName.append('.');
    }
    fileName.append(s);
    return FileUtils.validate(fileName.toString());
  }

  @Override
  public String getDownloadURL() {
    // The download URL lives in the settings, so it follows whatever was copied from the
    // definition or set by parameters.
    return getSettings().getDownloadURL();
  }

}
