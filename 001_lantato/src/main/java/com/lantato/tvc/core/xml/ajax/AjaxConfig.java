/*
 * Builds one read-only registry of Ajax service configurations, keyed by service name. Until the
 * registry exists, classes carrying the service annotation are scanned or registered one by one
 * into a static pending list. The first getInstance call then copies that list and parses the
 * configured XML resource, each plugin's XML and finally the internal XML through a digester whose
 * rules build ServiceConfig and MethodConfig objects. It then freezes the map. Registration must
 * therefore happen before the first getInstance call, after which registration throws.
 */
package com.lantato.tvc.core.xml.ajax;

import com.lantato.tvc.commons.digester.Digester;
import com.lantato.tvc.commons.digester.Rule;
import com.lantato.tvc.core.TVCPlugin;
import com.lantato.tvc.core.TVCPluginManager;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.TVCSystemProperties;
import com.lantato.tvc.core.db.transaction.TxType;
import com.lantato.tvc.core.io.IOUtils;
import com.lantato.tvc.core.util.PackageScanner;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.xml.ajax.annotation.AjaxMethod;
import com.lantato.tvc.core.xml.ajax.annotation.ConverterClass;
import com.lantato.tvc.core.xml.ajax.annotation.ConverterExtensions;
import com.lantato.tvc.core.xml.ajax.annotation.JsGeneratorClass;
import com.lantato.tvc.core.xml.ajax.annotation.JsonSerializerClass;
import com.lantato.tvc.core.xml.ajax.annotation.ServiceScope;
import com.lantato.tvc.core.xml.ajax.annotation.XmlSerializerClass;
import com.lantato.tvc.core.xml.ajax.config.MethodConfig;
import com.lantato.tvc.core.xml.ajax.config.ServiceConfig;
import com.lantato.tvc.core.xml.ajax.converter.ConverterExtension;
import com.lantato.tvc.log4j.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class AjaxConfig {
  private static final Logger logger = Logger.getLogger(AjaxConfig.class);

  /**
   * Lazily built with double-checked locking on a volatile field.
   */
  private static volatile AjaxConfig singleton;
  /**
   * Holds annotated services until getInstance copies them into the instance and empties this
   * list.
   */
  private static Collection<ServiceConfig> servicesToBeAdded = new ArrayList<ServiceConfig>();

  /**
   * Static synchronized, so it holds the same AjaxConfig.class monitor as the lazy build in
   * getInstance. Classes that fail to load are skipped without a log entry; only classes carrying
   * the service annotation reach registerAjaxService, which can still throw for a blank name or
   * once the registry has been built.
   */
  public static synchronized void registerAjaxServices(String packageName, boolean includeSubPackages) {
    if (logger.isDebugEnabled()) {
      logger.debug(String.format("About to scan package '%s'...", packageName));
    }
    PackageScanner scanner = new PackageScanner();
    scanner.scan(packageName, includeSubPackages);
    for (String className : scanner.getClassNames()) {
      Class<?> c = null;
      try {
        c = Class.forName(className);
      }
      catch (ClassNotFoundException ignore) {
        continue;
      }
      com.lantato.tvc.core.xml.ajax.annotation.AjaxService annotation = c.getAnnotation(com.lantato.tvc.core.xml.ajax.annotation.AjaxService.class);
      if (annotation != null) {
        if (logger.isDebugEnabled()) {
          logger.debug(String.format("Found class: '%s'", className));
        }
        registerAjaxService(c);
      }
    }
  }

  /**
   * Turns one annotated class into a ServiceConfig: class-level annotations supply scope,
   * converter, serializers and JavaScript generator, while useContext is fixed to false, the
   * transaction type to null and async to true. Each public method returned by getMethods that
   * carries the method annotation becomes a MethodConfig, and a class with none of them is only
   * logged and never queued.
   */
  public static void registerAjaxService(Class<?> service) {
    // Services queued after the registry is built would never be copied into it, so this is
    // rejected outright.
    if (singleton != null) {
      throw new IllegalStateException("You cannot add new services at this point");
    }
    if (service == null) {
      throw new NullPointerException("service can't be null");
    }
    com.lantato.tvc.core.xml.ajax.annotation.AjaxService ajaxService = service.getAnnotation(com.lantato.tvc.core.xml.ajax.annotation.AjaxService.class);
    if (ajaxService == null) {
      throw new IllegalArgumentException("The class " + service.getName() + " is missing the @AjaxService annotation");
    }
    String name = ajaxService.value();
    if (StringUtils.isOnlyWhitespaceOrEmpty(name)) {
      throw new IllegalArgumentException("The name value cannot be empty");
    }

    // Prepare service
    ServiceScope scope = service.getAnnotation(ServiceScope.class);
    ConverterClass conv = service.getAnnotation(ConverterClass.class);
    XmlSerializerClass ser = service.getAnnotation(XmlSerializerClass.class);
    JsonSerializerClass jsonSer = service.getAnnotation(JsonSerializerClass.class);
    JsGeneratorClass js = service.getAnnotation(JsGeneratorClass.class);
    // Scope is passed as null when the annotation is absent, whereas the XML path below
    // substitutes SESSION.
    ServiceConfig sc = new ServiceConfig(name, service.getName(), false, null, scope != null ? scope.value() : null,
        conv != null ? getClassName(conv.value()) : null, ser != null ? getClassName(ser.value()) : null,
        js != null ? getClassName(js.value()) : null, jsonSer != null ? getClassName(jsonSer.value()) : null, true);

    // Check converter-extensions, add those that have been found
    if (service.isAnnotationPresent(ConverterExtensions.class)) {
      Class<? extends ConverterExtension>[] extensions = service.getAnnotation(ConverterExtensions.class).value();
      // Null entries in the extension array are dropped, and extensions are set only when at least
      // one class name remains.
      if (extensions != null && extensions.length > 0) {
        List<String> extensionClassNames = new ArrayList<String>(extensions.length);
        for (Class<? extends ConverterExtension> extension : extensions) {
          if (extension != null) {
            extensionClassNames.add(extension.getName());
          }
        }
        if (!extensionClassNames.isEmpty()) {
          sc.setConverterExtensions(StringUtils.toStringArray(extensionClassNames));
        }
      }
    }

    // Find and add all service methods
    int methodsAdded = 0;
    for (Method method : service.getMethods()) {
      AjaxMethod ajaxMethod = method.getAnnotation(AjaxMethod.class);
      if (ajaxMethod != null) {
        // Prepare service method
        conv = method.getAnnotation(ConverterClass.class);
        ser = method.getAnnotation(XmlSerializerClass.class);
        jsonSer = method.getAnnotation(JsonSerializerClass.class);
        // Flags from the annotation are always explicit Boolean values here, while the XML path
        // leaves them null when the attribute is missing.
        MethodConfig mc = new MethodConfig(sc, method.getName(), ajaxMethod.useContext() ? Boolean.TRUE : Boolean.FALSE,
            ajaxMethod.txType(), conv != null ? getClassName(conv.value()) : null, ser != null ? getClassName(ser.value()) : null,
            jsonSer != null ? getClassName(jsonSer.value()) : null, ajaxMethod.async() ? Boolean.TRUE : Boolean.FALSE);
        sc.addMethod(mc);
        methodsAdded++;
      }
    }

    if (methodsAdded > 0) {
      servicesToBeAdded.add(sc);
    }
    else {
      logger.warn(new StringBuilder()
          .append("The AjaxService '").append(service.getName())
          .append("' doesn't have any methods annotated with the ")
          .append("@AjaxMethod annotation. Ommitting service!").toString());
    }
  }

  private static String getClassName(Class<?> c) {
    return c != null ? c.getName() : null;
  }

  /**
   * Sources are merged in a fixed order: queued annotated services, the configured resource, each
   * plugin's URL, then the internal configuration. Because internalAdd puts by name, a later
   * source replaces an earlier service of the same name, so the internal services win any clash.
   */
  public static AjaxConfig getInstance() {
    if (singleton == null) {
      synchronized (AjaxConfig.class) {
        if (singleton == null) {
          if (logger.isDebugEnabled()) {
            logger.debug("Loading services");
          }
          AjaxConfig conf = new AjaxConfig();

          // The services (static) are passed on to the instance
          for (ServiceConfig sc : servicesToBeAdded) {
            conf.internalAdd(sc);
          }
          servicesToBeAdded.clear(); // no longer needed

          // Add from configuration
          String ajaxConf = TVCSystem.getInstance().getProperty("tvc.core.xml.ajax.configuration",
              TVCSystemProperties.AJAX_CONFIGURATION_DEFAULT);
          // A null property skips the configured resource; problems while loading it are logged,
          // not thrown.
          if (ajaxConf != null) {
            loadFromResource(conf, ajaxConf);
          }

          // Load from plugins
          for (TVCPlugin plugin : TVCPluginManager.getPlugins()) {
            URL confUrl = plugin.getAjaxConfigURL();
            if (confUrl != null) {
              if (logger.isDebugEnabled()) {
                logger.debug(plugin.getDisplayName() + " - Loading services from: " + confUrl);
              }
              InputStream is = null;
              try {
                is = confUrl.openStream();
                // A plugin whose XML fails is logged as fatal and the loop moves on; services
                // whose elements were already closed before the failure stay registered, since
                // each is added at its element's end.
                conf.load(new InputSource(is));
              }
              catch (SAXException e) {
                logger.fatal(plugin.getDisplayName() + " - Failed to load services from: " + confUrl, e);
              }
              catch (IOException e) {
                logger.fatal(plugin.getDisplayName() + " - Failed to load services from: " + confUrl, e);
              }
              finally {
                try {
                  if (is != null) {
                    is.close();
                  }
                }
                catch (IOException e) {
                }
              }
            }
          }

          // The internal (required) services are the last to be added, since they are needed for the
          // functioning of the AjaxEngine
          loadFromResource(conf, "/com/lantato/tvc/core/xml/ajax/internal/conf.xml");

          // Assigned only after freezing, so a thread reading the volatile field never sees a map
          // that is still being filled.
          conf.freeze();
          singleton = conf;
        }
      }
    }
    return singleton;
  }

  /**
   * Resolves the path through AjaxConfig.class, so a leading slash makes it an absolute classpath
   * name. A missing resource or any parse exception is logged as fatal and otherwise ignored, and
   * an opened stream is closed in every case.
   */
  private static void loadFromResource(AjaxConfig conf, String resource) {
    if (logger.isDebugEnabled()) {
      logger.debug("About to load services from: " + resource);
    }
    InputStream is = AjaxConfig.class.getResourceAsStream(resource);
    if (is != null) {
      try {
        conf.load(new InputSource(is));
      }
      catch (Exception e) {
        logger.fatal("Failed to load services from: " + resource, e);
      }
      finally {
        IOUtils.closeQuietly(is);
      }
    }
    else {
      logger.fatal("Failed to load services from: " + resource + " (Resource was not found on classpath)");
    }
  }

  /**
   * Mutable while getInstance fills it; freeze swaps in an unmodifiable view, so any put after
   * that would throw UnsupportedOperationException.
   */
  private Map<String, ServiceConfig> services = new HashMap<String, ServiceConfig>();

  private void freeze() {
    this.services = Collections.unmodifiableMap(this.services);
  }

  /**
   * Linear scan comparing each stored class name with the given class's name; returns the first
   * match in map iteration order, or null when no service uses that class.
   */
  public String getServiceName(Class<?> clazz) {
    for (ServiceConfig sc : services.values()) {
      if (sc.getClassName().equals(clazz.getName())) {
        return sc.getName();
      }
    }
    return null;
  }

  public ServiceConfig getService(String name) {
    return this.services.get(name);
  }

  public Iterator<String> getServiceNames() {
    return this.services.keySet().iterator();
  }

  // ------------------------------------------ Private
  // --------------------------------------------

  private AjaxConfig() {
  }

  private void internalAdd(ServiceConfig service) {
    this.services.put(service.getName(), service);
    if (logger.isDebugEnabled()) {
      logger.debug("Added service: " + service.getName());
    }
  }

  /**
   * Each call parses one document with a fresh digester. The AjaxConfig is pushed first, then
   * ServiceRule pushes a ServiceConfig for every service element. The method and converter rules
   * peek at that top object, and ServiceRule pops it at the element's end and adds it. One
   * ConverterRule instance serves both the converter path and the nested extension path so it can
   * collect extensions across them.
   */
  private void load(InputSource is) throws IOException, SAXException {
    Digester digester = new Digester();
    digester.addRule("ajax-config/service", new ServiceRule());
    ConverterRule cr = new ConverterRule();
    digester.addRule("ajax-config/service/converter", cr);
    digester.addRule("ajax-config/service/converter/extension", cr);
    digester.addRule("ajax-config/service/method", new MethodRule());
    digester.push(this);
    digester.parse(is);
  }

  // ------------------------------------------ Runtime
  // -------------------------------------------

  private class ServiceRule extends Rule {
    public ServiceRule() {
    }

    /**
     * Name and class are required; a missing one is logged and aborts the parse with a
     * NullPointerException. Boolean attributes accept yes or true in any case; when absent, async
     * defaults to true and context to false.
     */
    @Override
    public void begin(String namespace, String name, Attributes attributes) throws Exception {
      String serviceName = attributes.getValue("name");
      if (serviceName == null) {
        logger.fatal("No 'name' attribute on <service/>");
        throw new NullPointerException();
      }
      String className = attributes.getValue("class");
      if (className == null) {
        logger.fatal("No 'class' attribute on <service/>");
        throw new NullPointerException();
      }
      boolean useContext = ParseUtil.getBoolean(attributes.getValue("context"));
      boolean async = ParseUtil.getBoolean(attributes.getValue("async"), true);
      TxType txType = ParseUtil.getTxType(attributes.getValue("transaction"));
      Scope scope = ParseUtil.getScope(attributes.getValue("scope"));
      ServiceConfig service = new ServiceConfig(serviceName, className, useContext, txType, scope,
          attributes.getValue("converter"), attributes.getValue("serializer"), attributes.getValue("js-generator"),
          attributes.getValue("jsonSerializer"), async);
      getDigester().push(service);
    }

    @Override
    public void end(String namespace, String name) throws Exception {
      internalAdd((ServiceConfig) getDigester().pop());
    }
  }

  private class MethodRule extends Rule {
    public MethodRule() {
    }

    @Override
    public void begin(String namespace, String name, Attributes attributes) throws Exception {
      String methodName = attributes.getValue("name");
      if (methodName == null) {
        logger.fatal("No 'name' attribute on <method/>");
        throw new NullPointerException();
      }

      // Left null when the attribute is absent, so an unset value stays distinguishable from an
      // explicit false.
      Boolean useContext = null;
      String s = attributes.getValue("context");
      if (s != null) {
        useContext = ParseUtil.getBoolean(s) ? Boolean.TRUE : Boolean.FALSE;
      }
      Boolean async = null;
      s = attributes.getValue("async");
      if (s != null) {
        async = ParseUtil.getBoolean(s) ? Boolean.TRUE : Boolean.FALSE;
      }
      TxType txType = ParseUtil.getTxType(attributes.getValue("transaction"));

      // Get service and add method
      ServiceConfig service = (ServiceConfig) getDigester().peek();
      MethodConfig method = new MethodConfig(service, methodName, useContext, txType, attributes.getValue("converter"),
          attributes.getValue("serializer"), attributes.getValue("jsonSerializer"), async);
      service.addMethod(method);
    }
  }

  private class ConverterRule extends com.lantato.tvc.commons.digester.Rule {
    /**
     * Extension class names gathered between a converter element's begin and end; emptied at each
     * converter end.
     */
    private final List<String> extensions = new ArrayList<String>();

    public ConverterRule() {
    }

    @Override
    public void begin(String namespace, String name, Attributes attributes) throws Exception {
      // The element name picks the branch because this single instance is registered for both the
      // converter and extension paths.
      if ("converter".equals(name)) {
        ServiceConfig service = (ServiceConfig) digester.peek();
        String type = attributes.getValue("class");
        if (type != null) {
          service.setConverter(type);
        }
      }
      else if ("extension".equals(name)) {
        String type = attributes.getValue("class");
        if (type != null) {
          extensions.add(type);
        }
      }
    }

    @Override
    public void end(String namespace, String name) throws Exception {
      // Sets the collected extensions even when none were listed, giving an empty array, then
      // clears the list so the next converter starts fresh; a converter with two extension
      // children yields a two-element array.
      if ("converter".equals(name)) {
        ServiceConfig service = (ServiceConfig) digester.peek();
        String[] exts = StringUtils.toStringArray(extensions);
        service.setConverterExtensions(exts);
        extensions.clear();
      }
    }
  }

  /*
   * Utilities for parsing values from attributes ( value: [true|yes], default: false )
   */
  private static class ParseUtil {
    private static boolean getBoolean(String s) {
      return getBoolean(s, false);
    }

    /**
     * Only yes or true, in any case, count as true; other non-null text such as 1 or on yields
     * false, and null yields the given default.
     */
    private static boolean getBoolean(String s, boolean defaultValue) {
      if (s != null) {
        return "yes".equalsIgnoreCase(s) || "true".equalsIgnoreCase(s);
      }
      return defaultValue;
    }

    /**
     * read and update map to their types; none or a missing value give null without a log entry,
     * and any other text logs a warning and also gives null.
     */
    private static TxType getTxType(String s) {
      if (s != null) {
        if ("read".equalsIgnoreCase(s)) {
          return TxType.READ;
        }
        else if ("update".equalsIgnoreCase(s)) {
          return TxType.UPDATE;
        }
        else if (!"none".equalsIgnoreCase(s)) {
          logger.warn("Unknown transaction type: " + s);
        }
      }
      return null;
    }

    /**
     * A missing attribute and an unknown value, which also logs a warning, both fall back to
     * SESSION.
     */
    private static Scope getScope(String s) {
      if (s != null) {
        if ("application".equalsIgnoreCase(s)) {
          return Scope.APPLICATION;
        }
        else if ("session".equalsIgnoreCase(s)) {
          return Scope.SESSION;
        }
        else if ("request".equalsIgnoreCase(s)) {
          return Scope.REQUEST;
        }
        else {
          logger.warn("Unknown scope: " + s);
        }
      }
      return Scope.SESSION; // The default scope is session
    }
  }
}
