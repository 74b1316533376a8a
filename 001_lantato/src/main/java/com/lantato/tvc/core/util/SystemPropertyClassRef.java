package com.lantato.tvc.core.util;

import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.log4j.Level;
import com.lantato.tvc.log4j.Logger;

/**
 * Reference to java class based on TVC system properties
 *
 * Will load the java class as read from TVC system properties.
 *
 * E.g. if property 'myprop.impl=com.json4j.MyImpl' is present in init-properties the reference will instantiate
 * com.json4j.MyImpl class
 *
 * @param <T> type of instance
 *
 */
public class SystemPropertyClassRef<T> {

    private static final Logger logger = Logger.getLogger(SystemPropertyClassRef.class);

    private final String propertyName;
    private final String defaultValue;
    private volatile T instance;

    /**
     * Create a new reference based on the property provided by parameter.
     *
     * Note that the class reference provided should (must) produce subclass of T
     *
     * @param propertyName the name of system property
     */
    public SystemPropertyClassRef(String propertyName) {
        this(propertyName, (String)null);
    }

    /**
     * Create a new reference based on the property provided by parameter.
     *
     * If property is not found the default class will be instantiated
     *
     * @param propertyName the name of system property
     * @param defaultClass will be instantiated if value for property {@code propertyName} is not found
     */
    public SystemPropertyClassRef(String propertyName, Class<? extends T> defaultClass) {
        this(propertyName, defaultClass != null ? defaultClass.getName() : null);
    }

    /**
     * Create a new reference based on the property provided by parameter.
     *
     * Note that the class reference provided should (must) produce subclass of T
     *
     * @param propertyName the name of system property
     * @param defaultValue will be instantiated if value for property {@code propertyName} is not found
     */
    public SystemPropertyClassRef(String propertyName, String defaultValue) {
        if (propertyName == null) {throw new NullPointerException("propertyName arg cannot be null!");}
        this.propertyName = propertyName;
        this.defaultValue = defaultValue;
    }

    /**
     * Get the instance of type T. The instance is created lazily on first access,
     * synchronized on this reference.
     *
     * @return instance, or the result of {@link #defaultValue()} if it could not be created
     */
    public T get() {
        // Double-checked lazy creation; the unsynchronized first read lets later calls skip the
        // lock once instance is set.
        if (instance == null) {
            synchronized (this) {
                if (instance == null) { //check again while holding the lock
                    String className = null;
                    try {
                        className = TVCSystem.getInstance().getProperty(propertyName, defaultValue);
                        // A missing, empty or blank class name is not an error; it only logs a
                        // warning and falls through to defaultValue().
                        if (!StringUtils.isOnlyWhitespaceOrEmpty(className)) {
                            className = className.trim();
                            if (logger.isDebugEnabled()) { logger.debug("Trying to instantiate class: '" + className + "'");}
                            // The class needs a public no-arg constructor; any load, access or
                            // cast failure is logged and falls back to defaultValue().
                            Class<?> clazz = Class.forName(className);
                            instance = (T)clazz.newInstance();
                        }else{
                            if (logger.isEnabledFor(Level.WARN)) {logger.warn("No value for property '" + propertyName + "'"); }
                        }
                    } catch (Exception e) {
                        logger.warn("Unable to load class: "+className, e);
                    }
                    // When defaultValue() returns null, instance stays null and the lookup is
                    // retried on the next get().
                    if (instance == null) {
                        if (logger.isDebugEnabled()) {logger.debug("Will get the default instance as none have been specified in TVC init-properties...");}
                        instance = defaultValue();
                    }
                }
            }
        }
        return instance;
    }

    /**
     * Get default value
     *
     * @return value if nothing is specified for this reference in TVC system properties
     */
    protected T defaultValue() {
        return null;
    }

}
